/*
 * Shows a read-only list of bosses, with an avatar and a name on each row. getView reuses a
 * recycled row and its tagged ViewHolder when one is given; otherwise it inflates a new row and
 * stores its holder in the row's tag. config binds the boss at that position.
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

class SubscribedBossAdapter(context: Context, var resource: Int, list: List<Boss>): ArrayAdapter<Boss>(context, resource, list) {

    var layoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * getView indexes this list, which is set once in init; a new list needs a new adapter.
     */
    var list = emptyList<Boss>()

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val avatarView = view.findViewById<ImageView>(R.id.avatarView)
        val nameLabel = view.findViewById<TextView>(R.id.nameLabel)
    }

    init {
        this.list = list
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

        val item = list[position]
        config(holder, item)

        return view
    }

    /**
     * A recycled row keeps only what config sets, so any new view on the row must be set here too.
     */
    fun config(holder: ViewHolder, boss: Boss) {

        boss.loadAvatarInto(holder.avatarView)
        holder.nameLabel.text = boss.name
    }
}
