/*
 * Shows five level tiles, labelled N5 to N1, each tied by position to an entry of kindOfTest's
 * listLevels. setData stores the test kind, hides every tile, then shows and titles as many tiles
 * as the list has entries. Tapping a tile plays a bouncing animation and passes the level at that
 * tile's index to the callback set through setClickCallback. The listeners read kindOfTest when
 * they fire, so setData can be called at any time after construction, and taps made before it pass
 * null.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.test.KindOfTest
import vn.evtaria.riki._re.domain.entities.test.TestLevel

class TestCollectionsView(context: Context, attrs: AttributeSet)
    : FrameLayout(context, attrs) {

    /**
     * The click listeners read this field when they run, not when they are created, so assigning a
     * new value changes which level later taps deliver.
     */
    var kindOfTest: KindOfTest? = null

    init {
        // Inflating into this view must come first, because every findViewById below looks up
        // children of the inflated layout.
        inflate(context, R.layout.layout_test_collections, this)
        val testN5Container = findViewById<RelativeLayout>(R.id.testN5Container)
        testN5Container.setOnSingleClickListener {
            it.bouncingAnimation(true)
            // Index 0 is the same index setData uses for this tile's title, so a tap delivers the
            // level whose title the tile shows; each tile below follows this pattern with the next
            // index.
            clickCallback(kindOfTest?.listLevels?.get(0))
        }
        val testN4Container = findViewById<RelativeLayout>(R.id.testN4Container)
        testN4Container.setOnSingleClickListener {
            it.bouncingAnimation(true)
            clickCallback(kindOfTest?.listLevels?.get(1))
        }
        val testN3Container = findViewById<RelativeLayout>(R.id.testN3Container)
        testN3Container.setOnSingleClickListener {
            it.bouncingAnimation(true)
            clickCallback(kindOfTest?.listLevels?.get(2))
        }
        val testN2Container = findViewById<RelativeLayout>(R.id.testN2Container)
        testN2Container.setOnSingleClickListener {
            it.bouncingAnimation(true)
            clickCallback(kindOfTest?.listLevels?.get(3))
        }
        val testN1Container = findViewById<RelativeLayout>(R.id.testN1Container)
        testN1Container.setOnSingleClickListener {
            it.bouncingAnimation(true)
            clickCallback(kindOfTest?.listLevels?.get(4))
        }
    }

    /**
     * A tile is made visible and given its title when listLevels has more entries than the tile's
     * index. For example, three levels reveal N5, N4 and N3, and hide N2 and N1 even if an earlier
     * list showed them. A null kindOfTest counts as zero levels and hides every tile.
     */
    fun setData(kindOfTest: KindOfTest?) {
        this.kindOfTest = kindOfTest
        // Resetting all five tiles first lets each check below only turn tiles on, so the result
        // depends on the current list alone.
        listOf(R.id.testN5Container, R.id.testN4Container, R.id.testN3Container, R.id.testN2Container, R.id.testN1Container)
            .forEach { findViewById<RelativeLayout>(it).visibility = View.GONE }
        // A null kindOfTest or a null listLevels falls back to a size of 0, which fails every
        // check and leaves all tiles hidden.
        if ((kindOfTest?.listLevels?.size ?: 0) >= 1) {
            val containerN5 = findViewById<RelativeLayout>(R.id.testN5Container)
            containerN5.visibility = View.VISIBLE
            val textN5 = findViewById<RikiTextView>(R.id.textTestN5)
            textN5.text = kindOfTest?.listLevels?.get(0)?.title
        }
        if ((kindOfTest?.listLevels?.size ?: 0) >= 2) {
            val containerN4 = findViewById<RelativeLayout>(R.id.testN4Container)
            containerN4.visibility = View.VISIBLE
            val textN4 = findViewById<RikiTextView>(R.id.textTestN4)
            textN4.text = kindOfTest?.listLevels?.get(1)?.title
        }
        if ((kindOfTest?.listLevels?.size ?: 0) >= 3) {
            val containerN3 = findViewById<RelativeLayout>(R.id.testN3Container)
            containerN3.visibility = View.VISIBLE
            val textN3 = findViewById<RikiTextView>(R.id.textTestN3)
            textN3.text = kindOfTest?.listLevels?.get(2)?.title
        }
        if ((kindOfTest?.listLevels?.size ?: 0) >= 4) {
            val containerN2 = findViewById<RelativeLayout>(R.id.testN2Container)
            containerN2.visibility = View.VISIBLE
            val textN2 = findViewById<RikiTextView>(R.id.textTestN2)
            textN2.text = kindOfTest?.listLevels?.get(3)?.title
        }
        if ((kindOfTest?.listLevels?.size ?: 0) >= 5) {
            val containerN1 = findViewById<RelativeLayout>(R.id.testN1Container)
            containerN1.visibility = View.VISIBLE
            val textN1 = findViewById<RikiTextView>(R.id.textTestN1)
            textN1.text = kindOfTest?.listLevels?.get(4)?.title
        }
    }

    /**
     * Starts as a no-op, so taps before setClickCallback only animate; the callback receives null
     * whenever kindOfTest or listLevels is null.
     */
    private var clickCallback: (TestLevel?) -> Unit = { }

    /**
     * Only one callback is held, so each call replaces the previous one.
     */
    fun setClickCallback(callback: (TestLevel?) -> Unit) {
        clickCallback = callback
    }

    companion object {
        const val JLPT = 1
        const val ABILITY = 2
        const val RANKING = 3
    }
}
