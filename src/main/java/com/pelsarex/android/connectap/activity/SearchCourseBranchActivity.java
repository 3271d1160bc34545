/*
 * Reads the college name from the launching intent and shows it. The next button checks that
 * course and batch are non-empty after trimming, then starts AllStudentActivity with college,
 * course and batch as extras.
 */
package com.pelsarex.android.connectap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsarex.android.connectap.R;

/**
 * Asks the course and batch to look for in the college picked on the Discover tab, then lists
 * those students in AllStudentActivity.
 */
public class SearchCourseBranchActivity extends AppCompatActivity {

    private EditText edt_course, edt_batch;
    private String str_clg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_course_branch);
        // Passed on unchanged to the next screen, even when the extra is missing and this is null.
        str_clg = getIntent().getStringExtra("college_name");
        ((TextView) findViewById(R.id.college_name)).setText(str_clg);
        edt_course = (EditText) findViewById(R.id.course);
        edt_batch = (EditText) findViewById(R.id.batch);
        ImageView next = (ImageView) findViewById(R.id.next_imageView);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input of only spaces counts as empty and leading or trailing spaces
                // are not sent.
                String str_course = edt_course.getText().toString().trim();
                String str_batch = edt_batch.getText().toString().trim();
                if (str_course.isEmpty() || str_batch.isEmpty()) {
                    Toast.makeText(SearchCourseBranchActivity.this, "Please enter course and batch", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), AllStudentActivity.class);
                    intent.putExtra("college_name", str_clg);
                    intent.putExtra("course", str_course);
                    intent.putExtra("batch", str_batch);
                    // This screen is not finished, so going back returns here with the fields
                    // still filled.
                    startActivity(intent);
                }
            }
        });
    }
}
