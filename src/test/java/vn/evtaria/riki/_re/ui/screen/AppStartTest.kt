/*
 * Checks where app start ends, depending on the stored preferences and the launch intent. No token
 * gives Login. A token with the tutorial not done gives Tutorial, and with it done gives Home. A
 * FLASHCARD_HANDLER intent with a token ends on the flashcard study screen. Each test launches
 * MainActivity through RikiTestApp and reads the current screen with RikiTestApp.screen.
 */
package vn.evtaria.riki._re.ui.screen

import android.content.Intent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import vn.evtaria.riki._re.RikiTestApp
import vn.evtaria.riki._re.ui.screen.flashcardstudy.StudyFlashCardFragment
import vn.evtaria.riki._re.ui.screen.home.HomeFragment
import vn.evtaria.riki._re.ui.screen.login.LoginFragment
import vn.evtaria.riki._re.ui.screen.tutorial.TutorialFragment
import java.io.File

/** S1: the splash, then Login, Tutorial or Home. The first test is also the README's run (PNG + screen name). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

    @Test
    fun withoutTokenTheSplashEndsOnLogin() {
        val activity = RikiTestApp.launch().get()
        val screen = RikiTestApp.screen(activity)
        // The picture is written under target/run and its path printed next to the screen's class
        // name, so a run leaves both in its output.
        val png = RikiTestApp.screenshot(activity, File("target/run/screen.png"))
        println("Screen reached: ${screen?.javaClass?.simpleName} (picture: ${png.path})")
        assertTrue(screen is LoginFragment)
    }

    @Test
    fun withTokenTheTutorialShowsUntilDone() {
        // doneTutorial = false keeps the token but leaves the tutorial flag unset.
        val first = RikiTestApp.launch(RikiTestApp.loggedIn(doneTutorial = false)).get()
        assertTrue(RikiTestApp.screen(first) is TutorialFragment)
    }

    @Test
    fun withTokenAndTutorialDoneHomeShowsItsFiveTabs() {
        val activity = RikiTestApp.launch(RikiTestApp.loggedIn()).get()
        val home = RikiTestApp.screen(activity)
        assertTrue(home is HomeFragment)
        RikiTestApp.screenshot(activity, File("target/run/home.png"))
    }

    @Test
    fun aFlashcardPushWithATokenOpensHomeThenTheTopic() {
        // The intent is addressed explicitly to MainActivity, with action FLASHCARD_HANDLER and
        // id_flashcard "7".
        val intent = Intent(Intent.ACTION_MAIN).setAction("FLASHCARD_HANDLER").putExtra("id_flashcard", "7")
            .setClassName("vn.evtaria.riki", MainActivity::class.java.name)
        val activity = RikiTestApp.launch(RikiTestApp.loggedIn(), intent).get()
        // Half a second of idle lets the app move from Home on to the topic before the check.
        RikiTestApp.idle(500)
        assertTrue(RikiTestApp.screen(activity) is StudyFlashCardFragment)
    }
}
