/*
 * Holds one eagerly created, process-wide instance each of gt, ht and nt, and hands them out only
 * through static getters.
 */
package ads.client;

import com.google.android.gms.internal.ads.gt;
import com.google.android.gms.internal.ads.ht;
import com.google.android.gms.internal.ads.nt;

public final class Services
{
    /**
     * Built when the class loads, so all three objects exist before any getter returns and every
     * caller shares them.
     */
    private static final Services instance = new Services();
    private final gt firstService;
    private final ht secondService;
    private final nt thirdService;

    /**
     * The getters read only from the single static instance, so objects built through this
     * constructor are never reached by them.
     */
    protected Services()
    {
        this.firstService = new gt();
        this.secondService = new ht();
        this.thirdService = new nt();
    }

    public static gt getFirstService()
    {
        return instance.firstService;
    }

    public static ht getSecondService()
    {
        return instance.secondService;
    }

    public static nt getThirdService()
    {
        return instance.thirdService;
    }
}
