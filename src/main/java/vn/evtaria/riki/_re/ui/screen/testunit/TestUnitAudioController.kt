package vn.evtaria.riki._re.ui.screen.testunit

import vn.evtaria.riki._re.base.common.MediaPlayerAudioController

/**
 * Plays the question audio of the lesson exercise through the fragment's MediaPlayer.
 */
class TestUnitAudioController(fragment: TestUnitFragment) : MediaPlayerAudioController(fragment::mediaPlayer)
