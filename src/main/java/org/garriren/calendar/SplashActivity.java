/*
 * Immediately opens CalendarActivity and then finishes itself, so back from the calendar never
 * returns to this screen.
 */
package org.garriren.calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent calendarIntent = new Intent(this, CalendarActivity.class);
        startActivity(calendarIntent);
        finish();
    }
}
