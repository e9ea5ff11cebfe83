package org.garriren.calendar;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.content.Intent calendarIntent = new android.content.Intent(this, org.garriren.calendar.CalendarActivity.class);
        startActivity(calendarIntent);
        finish();
    }
}
