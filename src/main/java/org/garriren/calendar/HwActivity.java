/*
 * Sets up a screen with a toolbar and a button, and builds an AppConfig that is enabled and uses
 * the yellow color resource. The result is kept in the config field alongside its builder.
 */
package org.garriren.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import config.AppConfig;

public class HwActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private boolean pendingRefresh =  false;
    private Button button;
    AppConfig config;
    AppConfig.Builder configBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw);
        button = (Button) findViewById(R.id.huangliButton);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        configBuilder = new AppConfig.Builder();
        configBuilder.setEnabled(true);
        // ContextCompat.getColor resolves the resource to a packed ARGB int, which is what the
        // builder receives.
        configBuilder.setColor(ContextCompat.getColor(this, R.color.colorYellow));
        config = configBuilder.build();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // pendingRefresh is reset to false whenever the screen resumes with it set.
        if (pendingRefresh) {
            pendingRefresh =  false;
        }
    }
}
