/*
 * Shows a confirmation screen headed by the launching intent's title extra. onCreate sets the
 * layout, then initUI wires the views, and both the back arrow and the return button call
 * onBackPressed.
 */
package com.privara;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen that shows a confirmation message with the title passed in the intent.
 */
public class ConfirmationActivity extends AppCompatActivity {
    /**
     * Callers put the heading string under this key; without it the title view shows no text.
     */
    public static final String TITLE_KEY = "title";

    private Button mReturnButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initUI, because findViewById only finds views once this layout is set.
        setContentView(R.layout.activity_confirmation_new);
        initUI();
    }

    private void initUI(){
        ImageView backImageView = findViewById(R.id.confirmation_imageview_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView titleTextView = findViewById(R.id.textview_title);
        titleTextView.setText(getIntent().getStringExtra(TITLE_KEY));

        Button returnButton = findViewById(R.id.button_return);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
