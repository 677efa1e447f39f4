package com.garvevo.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The example publisher app: one Activity that puts the SDK's views on screen and records
 * which listener callbacks came.
 */
public class ExampleActivity extends Activity {

    /** What the listeners heard, in order. */
    public final List<String> events = new ArrayList<String>();

    LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);
    }

    void log(String event) {
        events.add(event);
        System.out.println("[example] " + event);
    }
}
