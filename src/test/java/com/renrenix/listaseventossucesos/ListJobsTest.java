package com.renrenix.listaseventossucesos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import org.junit.Test;

/** The jobs of JOBS.md about starting and about lists. */
public class ListJobsTest extends AppTesting {

    /** Job 1, first launch: the info dialog, and once it is read, the new-list dialog. */
    @Test
    public void job1FirstLaunchShowsInfoThenNewListDialog() {
        start();
        Dialog info = dialog();
        assertEquals(activity.getString(R.string.text_info), text(info, R.id.editTextBody));
        click(info, R.id.button_understood);

        Dialog ask = dialog();
        assertEquals(activity.getString(R.string.set_goal), text(ask, R.id.dialogTitleSettings));
        assertFalse(info.isShowing());
    }
}
