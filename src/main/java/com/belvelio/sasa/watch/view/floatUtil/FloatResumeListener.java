package com.belvelio.sasa.watch.view.floatUtil;

/**
 * Told when a tracked activity resumes.
 */
interface FloatResumeListener {
    void onResume();
}
