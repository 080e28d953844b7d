package net.elmezo.pokemon

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import net.elmezo.pokemon.models.User
import org.junit.Test
import org.robolectric.Robolectric

// The README's start command, left out of the test run; it asserts nothing. With the stand-in
// server up, a trainer from stubs/data is signed in as a sign-in would keep one, the launcher
// named in the manifest opens, and the text of every visible view of it is printed.
class Start : StandInTest() {
    @Test
    fun start() {
        val trainer = Gson().fromJson(File("stubs/data/trainers.json").readText(), JsonArray::class.java)[0] as JsonObject
        User.shared = Gson().fromJson(trainer, User::class.java)
        User.shared.saveToDisk()
        User.loadFromDisk(app.getSharedPreferences("pokemon", 0))

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val lobby = Robolectric.buildActivity(cls, launch).setup().get()
        waitFor { (lobby.findViewById<ListView>(R.id.listView).adapter?.count ?: 0) > 0 }
        println("Signed in as ${User.shared.trainerName}; ${cls.simpleName}:")
        printTexts(lobby.window.decorView, "  ")
    }

    fun printTexts(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(indent + view.text)
        if (view is ListView) {
            for (i in 0 until view.adapter.count) printTexts(view.adapter.getView(i, null, view), "$indent| ")
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
        }
    }
}
