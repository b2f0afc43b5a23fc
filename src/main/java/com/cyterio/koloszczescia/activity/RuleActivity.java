/*
 * Shows the rules layout and gives its rules TextView a ScrollingMovementMethod, so text longer
 * than the view can be scrolled by dragging inside it.
 */
package com.cyterio.koloszczescia.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyterio.koloszczescia.R;

public class RuleActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule);
        initializeComponents();
    }

    private void initializeComponents() {
        TextView rules = findViewById(R.id.tvRules);
        rules.setMovementMethod(new ScrollingMovementMethod());
    }
}
