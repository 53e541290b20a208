package com.syradex.application.drawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syradex.application.R;
import com.syradex.application.mainreading;

/**
 * Home screen and launcher: the book is opened from here in the day reader.
 */
public class drawer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer);

        findViewById(R.id.readbook).setOnClickListener(v -> startActivity(new Intent(this, mainreading.class)));
    }
}
