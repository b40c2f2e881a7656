/*
 * Base activity that logs its local class name when created and adds itself to its own activities
 * list.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obrilix.doka.library.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class TrackedActivity extends AppCompatActivity {
    private List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass setup runs before the activity is logged and recorded.
        super.onCreate(savedInstanceState);
        LogUtil.MLogger.INSTANCE.d("addActivity: " + getLocalClassName());
        activities.add(this);
    }
}
