/*
 * Shows the teacher-recruitment page with a title, a back icon and two choices. Each choice opens
 * ApplyForCertificatingActivity and passes a teacher_identity_type extra naming the applicant
 * kind. The row labelled for students sends the label for a university student, and the teacher
 * row sends the label for a full-time teacher. Nothing else is kept between clicks.
 */
package com.zero.xbzx.module.certification.page.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.module.usercenter.presenter.ApplyForCertificatingActivity;

public class JoinTeacherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or each lookup returns null.
        setContentView(R.layout.teacher_join_layout);


        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_navigate_icon = (ImageView) findViewById(R.id.iv_navigate_icon);

        RelativeLayout rl_teacher_join = (RelativeLayout) findViewById(R.id.rl_teacher_join);
        RelativeLayout rl_student_join = (RelativeLayout) findViewById(R.id.rl_student_join);

        tv_title.setText("教师招募");


        // The back icon in the title bar behaves like the system back key.
        iv_navigate_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rl_student_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The application context is used for the Intent, but startActivity is called on
                // this activity, so no new-task flag is needed.
                Intent intent = new Intent(getApplicationContext(), ApplyForCertificatingActivity.class);
                // The key and the Chinese value are plain strings, so they must match what
                // ApplyForCertificatingActivity reads.
                intent.putExtra("teacher_identity_type", "大学生");
                startActivity(intent);
            }
        });

        rl_teacher_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), ApplyForCertificatingActivity.class);
                // Same key as the student row; only the value differs, which is how the next
                // screen tells the two paths apart.
                intent.putExtra("teacher_identity_type", "专职老师");
                startActivity(intent);
            }
        });
    }
}
