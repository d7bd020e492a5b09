/*
 * Robolectric tests that drive MainActivity, launched logged in through RikiTestApp, from the home
 * pager into a flashcard collection, then into a topic's study screen and its quiz. They check
 * what the screens show, what SharedPreferences hold and what the stub server records.
 * openCollections is the shared entry point, openTopic builds on it by tapping the first topic,
 * and serverGet reads the server back with the stored token. Each step waits with
 * RikiTestApp.waitUntil before it touches views that are filled later, and it lays out a
 * RecyclerView before asking it for view holders, because rows that were never laid out give null.
 */
package vn.evtaria.riki._re.ui.screen

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import stubserver.StubServer
import vn.evtaria.riki.R
import vn.evtaria.riki._re.RikiTestApp
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.ui.screen.flashcardcollections.CollectionsFlashCardFragment
import vn.evtaria.riki._re.ui.screen.flashcardstudy.FlashcardAdapter
import vn.evtaria.riki._re.ui.screen.flashcardstudy.StudyFlashCardFragment
import vn.evtaria.riki._re.ui.screen.home.HomeFragment
import vn.evtaria.riki._re.ui.screen.online.OnlineFragment
import vn.evtaria.riki._re.ui.uicomponents.FlashCardView
import java.net.HttpURLConnection
import java.net.URL

/** F1-F3: flashcard collections, studying a topic, the quiz and its pass marking. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FlashcardJobsTest {

    /**
     * The logged-in values every launch in this class uses; serverGet also takes its bearer token
     * from this map.
     */
    private val stored = RikiTestApp.loggedIn()

    /** From the Online tab's categories to the flashcard collection of "Flashcard từ vựng". */
    private fun openCollections(): Pair<MainActivity, CollectionsFlashCardFragment> {
        val activity = RikiTestApp.launch(stored).get()
        val home = RikiTestApp.screen(activity) as HomeFragment
        // Moving the pager to page 2 creates the OnlineFragment as a child of HomeFragment, so the
        // wait below looks it up in the child fragment manager on each poll instead of keeping a
        // reference.
        home.requireView().findViewById<ViewPager2>(R.id.fragmentPager).currentItem = 2
        var grid: RecyclerView? = null
        RikiTestApp.waitUntil {
            // The grid is looked up again on every poll because the fragment and its view may not
            // exist yet. At least three rows are needed because position 2 is tapped next.
            grid = home.childFragmentManager.fragments.filterIsInstance<OnlineFragment>().firstOrNull()?.view
                ?.findViewById(R.id.recyclerViewRikiCourse)
            (grid?.adapter?.itemCount ?: 0) >= 3
        }
        // findViewHolderForAdapterPosition returns null for rows that were never laid out, so the
        // grid is laid out before the category at position 2 is tapped.
        RikiTestApp.layOut(grid!!)
        grid!!.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CollectionsFlashCardFragment }
        val collections = RikiTestApp.screen(activity) as CollectionsFlashCardFragment
        val topics = collections.requireView().findViewById<RecyclerView>(R.id.collectionsTopicsRecyclerView)
        // Returns only once topics have loaded, so callers can count or tap rows straight away.
        RikiTestApp.waitUntil { (topics.adapter?.itemCount ?: 0) > 0 }
        return activity to collections
    }

    /**
     * Opens the first topic of the collection and returns once the progress label reads "x/5", so
     * the cards are bound before the test reads them.
     */
    private fun openTopic(): Pair<MainActivity, StudyFlashCardFragment> {
        val (activity, collections) = openCollections()
        val topics = collections.requireView().findViewById<RecyclerView>(R.id.collectionsTopicsRecyclerView)
        RikiTestApp.layOut(topics)
        topics.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is StudyFlashCardFragment }
        val study = RikiTestApp.screen(activity) as StudyFlashCardFragment
        RikiTestApp.waitUntil { study.view?.findViewById<TextView>(R.id.textProgress)?.text?.contains("/5") == true }
        return activity to study
    }

    /**
     * A plain authorised GET to the stub server. It returns the raw body, which f3 searches for
     * completion markers.
     */
    private fun serverGet(path: String): String {
        val connection = URL(StubServer.baseUrl() + path).openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer " + stored[Constant.KEY_TOKEN_RIKI_SERVER])
        return connection.inputStream.reader().readText()
    }

    @Test
    fun f1ACategoryShowsItsTopicGroupsAndATapOpensTheTopic() {
        val (activity, collections) = openCollections()
        val view = collections.requireView()
        // Two topic groups are served. The first one is preselected with two topics, and the
        // second has one, as the wait below shows.
        assertEquals(2, view.findViewById<RecyclerView>(R.id.groupTopicsRecyclerView).adapter!!.itemCount)
        val topics = view.findViewById<RecyclerView>(R.id.collectionsTopicsRecyclerView)
        assertEquals(2, topics.adapter!!.itemCount)
        // The chosen group stays chosen when the screen comes back from a topic.
        val groups = view.findViewById<RecyclerView>(R.id.groupTopicsRecyclerView)
        RikiTestApp.layOut(groups)
        // Tapping group 1 filters the topic list down to its single topic.
        groups.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        RikiTestApp.waitUntil { topics.adapter!!.itemCount == 1 }
        RikiTestApp.layOut(topics)
        topics.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is StudyFlashCardFragment }
        // Returning from the study screen must keep group 1 chosen: the wait passes only when the
        // restored list again holds exactly one topic.
        activity.onBackPressed()
        RikiTestApp.waitUntil {
            (RikiTestApp.screen(activity) as? CollectionsFlashCardFragment)?.view
                ?.findViewById<RecyclerView>(R.id.collectionsTopicsRecyclerView)?.adapter?.itemCount == 1
        }
    }

    @Test
    fun f2ATopicIsStudiedWithItsCardsAndSettingsAreStored() {
        // The device's player knows the card audio as a one-second sound.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) }
        // The study screen starts at "0/5": no card has been swiped yet out of the five served.
        val (activity, study) = openTopic()
        val view = study.requireView()
        val progress = view.findViewById<TextView>(R.id.textProgress)
        assertEquals("0/5", progress.text.toString())
        val cards = view.findViewById<FlashCardView>(R.id.flashCardView)
        // The last child of FlashCardView is the card drawn on top.
        val top = cards.getChildAt(cards.childCount - 1)
        // The audio tap only plays once the player has prepared the card's sound, so the test
        // waits for the PREPARED state first.
        RikiTestApp.waitUntil { cards.mediaPlayer?.let { shadowOf(it).state == ShadowMediaPlayer.State.PREPARED } == true }
        top.findViewById<View>(R.id.iconAudio).performClick()
        assertTrue(cards.mediaPlayer!!.isPlaying)
        // Every touch is sent at y = 300 px. Only x changes, so each gesture is a horizontal one.
        fun touch(card: View, action: Int, x: Float) = card.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 300f, 0))
        // The swipe moves from x = 100 to x = 1500 px, beyond the width of a 360dp xhdpi screen
        // (720 px), and releases there, which throws the card off.
        fun swipe(card: View) = listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 1_500f,
            MotionEvent.ACTION_UP to 1_500f).forEach { (action, x) -> touch(card, action, x) }
        // A down and up at the same point is a tap, not a swipe. It turns the card, and after 500
        // ms its kanji face is hidden.
        touch(top, MotionEvent.ACTION_DOWN, 100f)
        touch(top, MotionEvent.ACTION_UP, 100f)
        RikiTestApp.idle(500)
        assertEquals(View.INVISIBLE, top.findViewById<View>(R.id.textKanji).visibility)
        // The swipe counts the card as done, so the progress goes from 0/5 to 1/5.
        swipe(top)
        RikiTestApp.waitUntil { progress.text.toString() == "1/5" }
        // With auto audio on, the next card's sound starts by itself once it is ready.
        fun settings(vn: Boolean) {
            view.findViewById<View>(R.id.iconAction).performClick()
            RikiTestApp.idle(500)
            view.findViewById<RadioButton>(if (vn) R.id.radioSettingVN else R.id.radioSettingKanji).isChecked = true
            view.findViewById<SwitchCompat>(R.id.switchSettingAutoAudio).isChecked = true
            view.findViewById<View>(R.id.buttonSaveSettings).performClick()
            RikiTestApp.idle(500)
        }
        settings(vn = false)
        // The current sound's source is kept so the wait below can tell that the next card's sound
        // has been loaded.
        val sound = shadowOf(cards.mediaPlayer!!).dataSource
        // This time the card to swipe is the child with the highest elevation, the one shown on
        // top.
        swipe((0 until cards.childCount).map { cards.getChildAt(it) }.maxByOrNull { it.elevation }!!)
        RikiTestApp.waitUntil {
            // Passes only when the progress has moved to 2/5 and the player holds a different
            // source that is playing without any audio tap.
            progress.text.toString() == "2/5" && shadowOf(cards.mediaPlayer!!).dataSource != sound && cards.mediaPlayer!!.isPlaying
        }
        settings(vn = true)
        // Both saves write to the app's shared preferences file. The values read there are the
        // ones left by the second save, with VN chosen.
        val prefs = activity.getSharedPreferences(RikiTestApp.PREFS, Context.MODE_PRIVATE)
        // The default of 64 differs from the expected 65, so the assertion fails if the key was
        // never written.
        assertEquals(65, prefs.getInt("key_setting_kanji", 64))
        // The default of false likewise makes the check fail when the switch state was never
        // stored.
        assertTrue(prefs.getBoolean("key_setting_auto_audio", false))
    }

    @Test
    fun f3PassedQuizzesMarkTheirTopicsOnTheServerAndInTheCollection() {
        val (activity, collections) = openCollections()
        val topics = collections.requireView().findViewById<RecyclerView>(R.id.collectionsTopicsRecyclerView)
        // Two topics passed one after the other in one session: the second pass finds the activity's view model.
        (0..1).forEach { topic ->
            RikiTestApp.layOut(topics)
            // Each pass taps row 0, then row 1, from the same collections screen that
            // openCollections returned.
            topics.findViewHolderForAdapterPosition(topic)!!.itemView.performClick()
            RikiTestApp.waitUntil { RikiTestApp.screen(activity) is StudyFlashCardFragment }
            val view = (RikiTestApp.screen(activity) as StudyFlashCardFragment).requireView()
            // Topics may hold different numbers of cards, so the wait only checks that some "x/y"
            // progress is shown.
            RikiTestApp.waitUntil { view.findViewById<TextView>(R.id.textProgress)?.text?.contains("/") == true }
            // The test button turns the study screen into the quiz pager.
            view.findViewById<View>(R.id.buttonTesting).performClick()
            RikiTestApp.idle(500)
            val pager = view.findViewById<ViewPager2>(R.id.pageFlashcard)
            // ViewPager2's first child is its inner RecyclerView, which gives access to each
            // page's view by adapter position.
            val pages = pager.getChildAt(0) as RecyclerView
            // The adapter's data gives each question's correct answer text, which is used to
            // choose which of the four answers to tap.
            val data = (pager.adapter as FlashcardAdapter).getData()!!
            // For each question, the pager jumps there without animation, idles so the page binds,
            // and the answer whose text equals textCorrect is clicked. first throws if no answer
            // matches.
            data.indices.forEach { i ->
                pager.setCurrentItem(i, false)
                RikiTestApp.idle(100)
                val page = pages.findViewHolderForAdapterPosition(i)!!.itemView
                listOf(R.id.answerAFC, R.id.answerBFC, R.id.answerCFC, R.id.answerDFC).map { page.findViewById<TextView>(it) }
                    .first { it.text.toString() == data[i].textCorrect }.performClick()
            }
            // Completing a quiz where every answer was right is what marks the topic as passed.
            view.findViewById<View>(R.id.buttonCompleted).performClick()
            RikiTestApp.idle(500)
            activity.onBackPressed()
            // The identity check requires back to return to the very fragment instance opened at
            // the start, so its topic list is the one asserted below.
            RikiTestApp.waitUntil { RikiTestApp.screen(activity) === collections }
        }
        RikiTestApp.layOut(topics)
        (0..1).forEach { assertEquals(View.VISIBLE,
            topics.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.iconCompleted).visibility) }
        // Splitting on the marker gives a size of 3 exactly when it occurs twice, meaning the
        // server has recorded both topics as completed. The wait retries until the uploads land.
        RikiTestApp.waitUntil { serverGet("online/courses-level?id_level=3").split("\"completed\":1").size == 3 }
    }
}
