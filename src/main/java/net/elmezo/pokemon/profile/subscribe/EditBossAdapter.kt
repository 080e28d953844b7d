/*
 * Lists every boss as a selectable row and shows a bell icon on those in the shared selected list.
 * getView reuses a recycled row when one is given, or inflates a new one and stores its ViewHolder
 * in the row's tag. Either way, config then binds the boss at that position. The adapter reads the
 * selected list each time a row is bound, so changes a caller makes to that same list object show
 * up when a row is bound again.
 */
package net.elmezo.pokemon.profile.subscribe

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.elmezo.pokemon.R
import net.elmezo.pokemon.models.Boss

class EditBossAdapter(context: Context, var resource: Int, allBosses: List<Boss>, selectedBosses: List<Boss>): ArrayAdapter<Boss>(context, resource, allBosses) {

    var layoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Positions passed to getView index this list, so it must be the same list, in the same order,
     * that the caller uses to resolve clicks.
     */
    var allBosses: List<Boss> = emptyList()
    var selectedBosses: List<Boss> = emptyList()

    /**
     * Looks up each child view once per inflated row, so a recycled row skips the findViewById
     * calls.
     */
    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {

        val avatarView = view.findViewById<ImageView>(R.id.avatarView)
        val nameLabel = view.findViewById<TextView>(R.id.nameLabel)
        val disabledNameLabel = view.findViewById<TextView>(R.id.disabledNameLabel)
        val locationLabel = view.findViewById<TextView>(R.id.locationLabel)
        val enableLocationBtn = view.findViewById<TextView>(R.id.enableLocationBtn)
        val bellIcon = view.findViewById<ImageView>(R.id.checkIcon)
    }

    init {
        this.allBosses = allBosses
        this.selectedBosses = selectedBosses
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val holder: ViewHolder
        val view: View

        if (convertView == null) {
            view = layoutInflater.inflate(resource, null)
            holder = ViewHolder(view)
            view.tag = holder
        }
        else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val boss = allBosses[position]
        config(holder, boss)

        return view
    }

    fun config(holder: ViewHolder, boss: Boss) {

        boss.loadAvatarInto(holder.avatarView)

        holder.nameLabel.text = boss.name
        // These three views are hidden on every row, so a recycled row never shows them.
        holder.disabledNameLabel.visibility = View.INVISIBLE
        holder.locationLabel.visibility = View.INVISIBLE
        holder.enableLocationBtn.visibility = View.INVISIBLE

        // contains compares with Boss's equals, so a selected entry matches any equal Boss, not
        // only the same instance.
        if (selectedBosses.contains(boss)) {
            holder.bellIcon.visibility = View.VISIBLE
        }
        else {
            holder.bellIcon.visibility = View.INVISIBLE
        }
    }
}
