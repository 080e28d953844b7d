/*
 * Draws each boss of a fixed list as a row with avatar, name and a check or uncheck icon, and dims
 * bosses that are not in the selection. Rows are recycled through a ViewHolder kept in the view's
 * tag. config restyles every reused row in full. The selection list is read on each bind, so a
 * caller that changes that same list sees new rows drawn to match.
 */
package net.elmezo.pokemon.lobby.filter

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

@Suppress("JoinDeclarationAndAssignment")
class FilterBossAdapter(context: Context, var resource: Int, var allBosses: List<Boss>, var selectedBosses: List<Boss>) : ArrayAdapter<Boss>(context, resource, allBosses) {
    var layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: ImageView = view.findViewById(R.id.avatarView)
        val nameLabel: TextView = view.findViewById(R.id.nameLabel)
        val checkIcon: ImageView = view.findViewById(R.id.checkIcon)
        val uncheckIcon: ImageView = view.findViewById(R.id.uncheckIcon)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        // Rows are looked up in allBosses directly, which is also the list given to ArrayAdapter,
        // so positions stay in step with the item count.
        val boss = allBosses[position]

        if (convertView == null) {
            view = layoutInflater.inflate(resource, null)
            holder = ViewHolder(view)
            // Keeping the holder in the tag lets reused views skip the findViewById lookups.
            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }

        config(holder, boss)

        return view
    }

    fun config(holder: ViewHolder, boss: Boss) {
        val avatarView = holder.avatarView
        boss.loadAvatarInto(avatarView)

        holder.nameLabel.text = boss.name

        // contains relies on Boss equality, so the selection must hold objects equal to those in
        // allBosses.
        if (selectedBosses.contains(boss)) {
            holder.avatarView.alpha = 1.0f
            holder.nameLabel.alpha = 1.0f
            holder.checkIcon.visibility = View.VISIBLE
            holder.uncheckIcon.visibility = View.INVISIBLE
        } else {
            // Unselected rows fade to 30% and show the empty icon. Both branches set all four
            // properties because a reused row still carries the previous boss's state.
            holder.avatarView.alpha = 0.3f
            holder.nameLabel.alpha = 0.3f
            holder.checkIcon.visibility = View.INVISIBLE
            holder.uncheckIcon.visibility = View.VISIBLE
        }
    }
}
