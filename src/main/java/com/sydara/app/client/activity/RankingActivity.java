/*
 * Shows three tabs that each swap a new fragment into R.id.ranking_container and colour the chosen
 * tab R.color.tv_blue and the others R.color.tv_3. Tab 0 shows a RankingCourseFragment. Tabs 1 and
 * 2 share RankingUserFragment and differ only in the "INTENT_ID" argument. The screen registers
 * with SysApplication while it lives, and its tab taps arrive through BaseActivity's onClick.
 */
package com.sydara.app.client.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.fragment.RankingCourseFragment;
import com.sydara.app.client.fragment.RankingUserFragment;

/**
 * Rankings: courses, teachers and schools, one tab each.
 */
public class RankingActivity extends BaseActivity {

    private TextView[] mTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        SysApplication.getInstance().addActivity(this);
        setBack();
        setTitleText("排行榜");
        mTabs = new TextView[]{(TextView) findViewById(R.id.tab_course), (TextView) findViewById(R.id.tab_teacher),
                (TextView) findViewById(R.id.tab_school)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        // The course tab shows first, after mTabs is filled so that showTab can recolour it.
        showTab(0);
    }

    /**
     * Tab 0 is RankingCourseFragment, tab 1 the teacher (type 3) and tab 2 the school RankingUserFragment.
     */
    private void showTab(int position) {
        Fragment fragment = position == 0 ? new RankingCourseFragment() : new RankingUserFragment();
        // Every tab gets this Bundle, so positions 0, 1 and 2 map to "INTENT_ID" values 0, 3 and
        // 2, and RankingCourseFragment receives 0.
        Bundle b = new Bundle();
        // RankingUserFragment reads 2 as the schools and opens a teacher's page for 3
        b.putInt("INTENT_ID", position == 1 ? 3 : position);
        fragment.setArguments(b);
        // Each call builds a new fragment, even when the tab is already shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.ranking_container, fragment).commit();
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(getResources().getColor(i == position ? R.color.tv_blue : R.color.tv_3));
        }
    }

    @Override
    public void onClick(View v) {
        // Keeps the back handling of BaseActivity; the loop then finds the tapped tab by identity.
        super.onClick(v);
        for (int i = 0; i < mTabs.length; i++) {
            if (v == mTabs[i]) {
                showTab(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }
}
