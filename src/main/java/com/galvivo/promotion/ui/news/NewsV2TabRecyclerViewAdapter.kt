package com.galvivo.promotion.ui.news

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.promotion.R
import org.json.JSONObject

/**
 * The news screen's tabs: one title per menu, the selected one in the theme's newsOnColor. A tap
 * selects the tab, records when the menu was last clicked (clickedTime, by menu id) and tells the
 * listener.
 */
class NewsV2TabRecyclerViewAdapter(
    private val context: Context,
    private val menuList: List<Navigation.Menu>,
    private var selectedIndex: Int,
    private val clickedTime: JSONObject
) : RecyclerView.Adapter<NewsV2TabRecyclerViewAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int)
    }

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun getClickedTimeList(): JSONObject = clickedTime

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Across the top (portrait) a tab is as tall as the strip; down the side strip (landscape)
        // it is as wide as the strip and 48dp tall.
        val vertical = (parent as RecyclerView).layoutManager?.canScrollVertically() == true
        val textView = TextView(context).apply {
            gravity = Gravity.CENTER
            setPadding(24, 0, 24, 0)
            layoutParams = if (vertical) {
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (48 * context.resources.displayMetrics.density).toInt())
            } else {
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
        return ViewHolder(textView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val menu = menuList[position]
        val colorStyle = context.theme.obtainStyledAttributes(R.styleable.NewsColorStyle)
        val colorAttr = if (position == selectedIndex) R.styleable.NewsColorStyle_newsOnColor else R.styleable.NewsColorStyle_newsOffColor
        holder.textView.text = menu.title
        holder.textView.setTextColor(colorStyle.getColor(colorAttr, Color.BLACK))
        colorStyle.recycle()
        holder.textView.setOnClickListener { v ->
            val index = holder.adapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            selectedIndex = index
            clickedTime.put(menuList[index].id.toString(), System.currentTimeMillis())
            notifyDataSetChanged()
            listener?.onItemClick(v, index)
        }
    }

    override fun getItemCount(): Int = menuList.size
}
