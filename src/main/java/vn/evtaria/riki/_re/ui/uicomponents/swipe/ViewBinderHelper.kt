package vn.evtaria.riki._re.ui.uicomponents.swipe

/**
 * Keeps the open/closed state of SwipeRevealLayout rows by item id, so a recycled row shows the
 * state of the item bound to it.
 */
class ViewBinderHelper {

    private val openedIds = HashSet<String>()

    fun bind(swipeLayout: SwipeRevealLayout, id: String) {
        swipeLayout.setOpenStateListener { }
        if (openedIds.contains(id)) swipeLayout.open(false) else swipeLayout.close(false)
        swipeLayout.setOpenStateListener { opened ->
            if (opened) openedIds.add(id) else openedIds.remove(id)
        }
    }
}
