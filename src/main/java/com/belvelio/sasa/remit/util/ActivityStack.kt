/*
 * Tracks open activities in push order so finishAll can close them all at once; callers must push
 * and remove each activity themselves.
 */
package com.belvelio.sasa.remit.util

import android.app.Activity

object ActivityStack {
    private val activities = ArrayList<Activity>()
    fun push(activity: Activity) {
        activities.add(activity)
    }

    fun remove(activity: Activity){
        activities.remove(activity)
    }
    fun finishAll(){
        activities.forEach {
            if(!it.isFinishing){
                it.finish()
            }
        }
        activities.clear()
    }
}
