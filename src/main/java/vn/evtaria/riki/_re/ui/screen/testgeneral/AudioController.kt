package vn.evtaria.riki._re.ui.screen.testgeneral

import vn.evtaria.riki._re.base.common.MediaPlayerAudioController

/**
 * Plays the part audio and the question audio of the general test through the fragment's one
 * MediaPlayer.
 */
class AudioController(fragment: TestGeneralFragment) : MediaPlayerAudioController(fragment::mediaPlayer)
