/*
 * Shows one test question as a FrameLayout: HTML text, an optional image, an optional audio
 * controller, and either four multiple-choice answer views or a text input. A caller binds a
 * question with setData or setDataVertical; each picks the answer area from the question type,
 * stores the image in url, and then applies the answer state for the mode through setStateAnswer.
 * User input goes back through answerCallback: tapping an answer reports its displayed text, and
 * every edit of the text input reports the whole text. Binding sets the input's text, so a
 * callback registered before binding also receives the stored answer.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.layout_question_content.view.*

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.Utils
import vn.evtaria.riki._re.base.common.IAudioController
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.testunit.ItemUnitTest
import vn.evtaria.riki._re.domain.entities.testunit.Question

class QuestionContentView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Defaults to a no-op, so taps and text changes before setAnswerSelectedCallback is called are
     * simply dropped.
     */
    private var answerCallback: ((String) -> Unit) = {}

    /**
     * Holds the image of the latest binding, or "" when it had none; the image click listener
     * reads it at click time.
     */
    private var url = ""

    init {
        // Inflation must come first, because both listener setups below reach the views created
        // from this layout.
        inflate(context, R.layout.layout_question_content, this)
        setClickListenerForAnswer()
        setListenerEventSoftKeyBroadForEditText()
    }

    /**
     * Only toggles the audio controller's visibility without loading audio into it; prepareData
     * does that later. A null type falls into the else branch, so it gets the writing input.
     */
    fun setData(itemUnitTest: ItemUnitTest<Question, String>, mode: Int) {
        val itemQuestion = itemUnitTest.question
        textQuestionContent.setHtmlText(itemQuestion.text ?: "")
        if (itemQuestion.image != null) {
            imageQuestion.visibility = View.VISIBLE
            Glide.with(imageQuestion.context)
                .load(itemQuestion.image)
                .into(imageQuestion)
        } else {
            imageQuestion.visibility = View.GONE
        }
        // prepareData checks this visibility, so a question without audio never prepares the
        // controller.
        if (itemQuestion.audio != null) {
            audioControllerView.visibility = View.VISIBLE
        } else {
            audioControllerView.visibility = View.GONE
        }

        // type 1 is a multiple choice question, anything else is a writing question
        when (itemQuestion.type) {
            1 -> {
                bindDataForChooseContainer(itemQuestion)
            }
            else -> {
                setupInputTextContainer()
            }
        }
        url = itemQuestion.image ?: ""
        setStateAnswer(itemUnitTest, mode)
    }

    /**
     * Text and image prefer the group fields over the single ones, but audio prefers the single
     * field. For example, audio = null and audioGroup = "g" passes "g" to the controller.
     */
    fun setDataVertical(
        itemUnitTest: ItemUnitTest<Question, String>,
        mode: Int,
        audioPlayingCallback: () -> Unit
    ) {
        val itemQuestion = itemUnitTest.question
        textQuestionContent.setHtmlText(itemQuestion.textGroup ?: itemQuestion.text ?: "")
        if (itemQuestion.imageGroup != null || itemQuestion.image != null) {
            imageQuestion.visibility = View.VISIBLE
            Glide.with(imageQuestion.context)
                .load(itemQuestion.imageGroup ?: itemQuestion.image)
                .into(imageQuestion)
        } else {
            imageQuestion.visibility = View.GONE
        }
        if (itemQuestion.audio != null || itemQuestion.audioGroup != null) {
            audioControllerView.visibility = View.VISIBLE
            audioControllerView.setDataForVerticalMode(
                itemQuestion.audio ?: itemQuestion.audioGroup ?: "",
                audioPlayingCallback
            )
        } else {
            audioControllerView.visibility = View.GONE
        }

        // Unlike setData, a null type hides both answer areas and the correct-answer text instead
        // of showing the writing input.
        if (itemQuestion.type != null) {
            when (itemQuestion.type) {
                1 -> {
                    bindDataForChooseContainer(itemQuestion)
                }
                else -> {
                    setupInputTextContainer()
                }
            }
        } else {
            multipleChoiceContainer.visibility = View.GONE
            inputWritingContainer.visibility = View.GONE
            textAnswerWritingCorrect.visibility = View.GONE
        }
        // Follows the same group-first order as the image load above, so a click reports the image
        // that is actually shown.
        url = itemQuestion.imageGroup ?: itemQuestion.image ?: ""
        setStateAnswer(itemUnitTest, mode)
    }

    fun maybePauseAudio() {
        audioControllerView.maybePauseAudio()
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setAnswerSelectedCallback(callback: (String) -> Unit): QuestionContentView {
        answerCallback = callback
        return this
    }

    /**
     * The listener reads url when clicked, not when registered, so it follows later bindings.
     */
    fun setImageClickCallback(callback: (url: String) -> Unit) {
        imageQuestion.setOnSingleClickListener {
            callback.invoke(url)
        }
    }

    /**
     * Does nothing while the controller is hidden, so call it after setData or setDataVertical has
     * set the visibility.
     */
    fun prepareData(audioController: IAudioController?) {
        if (audioControllerView.visibility == View.VISIBLE) {
            audioControllerView.prepareData(audioController)
        }
    }

    /**
     *
     * PRIVATE METHOD
     */
    private fun setStateAnswer(data: ItemUnitTest<Question, String>, mode: Int) {
        // setText fires the TextWatcher, so answerCallback receives the stored answer during every
        // binding, multiple-choice ones included.
        inputWritingAnswer.setText(data.answerUserSelected)
        // MODE_TESTING lets the user choose; MODE_REVIEW locks the choices and shows the correct
        // answer. Any other mode leaves the answer state as it was.
        when (mode) {
            Constant.MODE_TESTING -> {
                enableAnswerMultipleChoice(true)
                textAnswerWritingCorrect.visibility = View.GONE
                // Re-enables the input that an earlier review binding of a writing question disabled.
                inputWritingAnswer.isEnabled = true

                // Clears correct-answer marks that an earlier review binding may have left.
                answerA.isActivated = false
                answerB.isActivated = false
                answerC.isActivated = false
                answerD.isActivated = false
                if (data.question.type == 1) {
                    setSelectedAnswerMultipleChoice(data.answerUserSelected)
                }
            }
            // For multiple choice, the user's pick is marked selected first, and then the correct
            // view is marked activated with its selection cleared. A correct pick ends up only
            // activated, while a wrong pick stays selected next to the activated correct view.
            Constant.MODE_REVIEW -> {
                enableAnswerMultipleChoice(false)
                if (data.question.type == 1) {
                    textAnswerWritingCorrect.visibility = View.GONE
                    inputWritingAnswer.isEnabled = true
                    setSelectedAnswerMultipleChoice(data.answerUserSelected)
                    setActiveAnswerMultipleChoice(data.question)
                } else {
                    textAnswerWritingCorrect.visibility = View.VISIBLE
                    inputWritingAnswer.isEnabled = false
                    showAnswerCorrectWriting(data.question)
                }
            }
        }
    }

    /**
     * Compares the stored answer with each view's rendered text by hash code, checking A to D in
     * order. The first match alone is selected; with no match, every view is deselected.
     */
    private fun setSelectedAnswerMultipleChoice(dataInput: String) {
        when {
            dataInput.hashCode() == answerA.text.toString().hashCode() -> {
                answerA.isSelected = true
                answerB.isSelected = false
                answerC.isSelected = false
                answerD.isSelected = false
            }
            dataInput.hashCode() == answerB.text.toString().hashCode() -> {
                answerA.isSelected = false
                answerB.isSelected = true
                answerC.isSelected = false
                answerD.isSelected = false
            }
            dataInput.hashCode() == answerC.text.toString().hashCode() -> {
                answerA.isSelected = false
                answerB.isSelected = false
                answerC.isSelected = true
                answerD.isSelected = false
            }
            dataInput.hashCode() == answerD.text.toString().hashCode() -> {
                answerA.isSelected = false
                answerB.isSelected = false
                answerC.isSelected = false
                answerD.isSelected = true
            }
            else -> {
                answerA.isSelected = false
                answerB.isSelected = false
                answerC.isSelected = false
                answerD.isSelected = false
            }
        }
    }

    /**
     * Renders each type 1 answer with Utils.handleHtml and matches it against the displayed texts.
     * Each match resets the other views' activated flags, so if answers B and D are both type 1,
     * only D stays activated. An answer that matches no view changes nothing.
     */
    private fun setActiveAnswerMultipleChoice(question: Question) {
        question.answerRS?.forEach {
            // answer type 1 marks the correct answer
            if (it.type == 1) {
                when {
                    Utils.handleHtml(it.answer).toString().hashCode() == answerA.text.toString().hashCode() -> {
                        answerA.isActivated = true
                        answerB.isActivated = false
                        answerC.isActivated = false
                        answerD.isActivated = false
                        answerA.isSelected = false
                    }
                    Utils.handleHtml(it.answer).toString().hashCode() == answerB.text.toString().hashCode() -> {
                        answerA.isActivated = false
                        answerB.isActivated = true
                        answerC.isActivated = false
                        answerD.isActivated = false
                        answerB.isSelected = false
                    }
                    Utils.handleHtml(it.answer).toString().hashCode() == answerC.text.toString().hashCode() -> {
                        answerA.isActivated = false
                        answerB.isActivated = false
                        answerC.isActivated = true
                        answerD.isActivated = false
                        answerC.isSelected = false
                    }
                    Utils.handleHtml(it.answer).toString().hashCode() == answerD.text.toString().hashCode() -> {
                        answerA.isActivated = false
                        answerB.isActivated = false
                        answerC.isActivated = false
                        answerD.isActivated = true
                        answerD.isSelected = false
                    }
                }
            }

        }
    }

    /**
     * Disables the writing container but not inputWritingAnswer itself; setStateAnswer sets that
     * input's enabled state separately for each mode.
     */
    private fun enableAnswerMultipleChoice(isEnable: Boolean) {
        answerA.isEnabled = isEnable
        answerB.isEnabled = isEnable
        answerC.isEnabled = isEnable
        answerD.isEnabled = isEnable
        inputWritingContainer.isEnabled = isEnable
    }

    private fun showAnswerCorrectWriting(data: Question) {
        // The text lists the type 1 answers only. For example, x(0), y(1), z(1) gives
        // "y <br/> z <br/> ". If no answer has type 1, the text is cleared.
        var dataGuide = ""
        data.answerRS?.forEach { answer ->
            if (answer.type == 1) {
                dataGuide += answer.answer + " <br/> "
            }
        }
        // Rendered as HTML, so the " <br/> " separators put each correct answer on its own line.
        textAnswerWritingCorrect.setHtmlText(dataGuide)
    }

    /**
     * Maps the answers to A–D by position. With three answers, A, B and C are shown and D stays
     * hidden. Answers past the fourth are ignored, and a null or empty list leaves all four
     * hidden. A null answer text is shown as empty.
     */
    private fun bindDataForChooseContainer(data: Question) {
        multipleChoiceContainer.visibility = View.VISIBLE
        inputWritingContainer.visibility = View.GONE

        // Hiding all four views first clears any left over from a previous question that had more
        // answers.
        answerA.visibility = View.GONE
        answerB.visibility = View.GONE
        answerC.visibility = View.GONE
        answerD.visibility = View.GONE

        data.answerRS?.let {
            for (index in it.indices) {
                if (index == 0) {
                    answerA.visibility = View.VISIBLE
                    answerA.setHtmlText(it[index].answer ?: "")
                }
                if (index == 1) {
                    answerB.visibility = View.VISIBLE
                    answerB.setHtmlText(it[index].answer ?: "")
                }
                if (index == 2) {
                    answerC.visibility = View.VISIBLE
                    answerC.setHtmlText(it[index].answer ?: "")
                }
                if (index == 3) {
                    answerD.visibility = View.VISIBLE
                    answerD.setHtmlText(it[index].answer ?: "")
                }
            }
        }
    }

    /**
     * Hides the choices so that only the text input is shown for a writing question.
     */
    private fun setupInputTextContainer() {
        multipleChoiceContainer.visibility = View.GONE
        inputWritingContainer.visibility = View.VISIBLE
    }

    private fun setListenerEventSoftKeyBroadForEditText() {
        // Reports the full current text on every change, typed or set from code.
        inputWritingAnswer.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                answerCallback.invoke(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Hides the soft keyboard on any editor action. Returning false leaves the action
        // unconsumed, so the default handling still runs.
        inputWritingAnswer.setOnEditorActionListener { _, _, _ ->
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE)
            // getSystemService returns an untyped value, so it is type-checked before the
            // cast-free call.
            if (imm is InputMethodManager) {
                imm.hideSoftInputFromWindow(inputWritingAnswer.windowToken, 0)
            }
            false
        }
    }

    /**
     * Each answer view animates on tap, reports its own text to answerCallback, and then becomes
     * the only selected view; B, C and D repeat the pattern of A. The callback runs before the
     * selection flags change.
     */
    private fun setClickListenerForAnswer() {

        answerA.setOnSingleClickListener {
            it.bouncingAnimation(true)
            answerCallback.invoke(answerA.text.toString())
            it.isSelected = true
            answerB.isSelected = false
            answerC.isSelected = false
            answerD.isSelected = false
        }
        answerB.setOnSingleClickListener {
            it.bouncingAnimation(true)
            answerCallback.invoke(answerB.text.toString())
            answerA.isSelected = false
            it.isSelected = true
            answerC.isSelected = false
            answerD.isSelected = false
        }
        answerC.setOnSingleClickListener {
            it.bouncingAnimation(true)
            answerCallback.invoke(answerC.text.toString())
            answerA.isSelected = false
            answerB.isSelected = false
            it.isSelected = true
            answerD.isSelected = false
        }
        answerD.setOnSingleClickListener {
            it.bouncingAnimation(true)
            answerCallback.invoke(answerD.text.toString())
            answerA.isSelected = false
            answerB.isSelected = false
            answerC.isSelected = false
            it.isSelected = true
        }
    }
}
