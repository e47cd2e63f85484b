package com.ralvodor.activity;

import com.ralvodor.R;

/**
 * A call for help to find a missing child (type "0" of the lost notices): the same notice page
 * under its own title.
 */
public class WarningHelpInformationActivity extends LostInformationActivity {

    @Override
    protected int getTitleRes() {
        return R.string.warning_help_title;
    }
}
