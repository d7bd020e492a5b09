/*
 * Fills a certificate layout with a user's name, exam level, pass or fail label, test date and
 * per-part scores, then sizes and positions its child views as fractions of the measured
 * background image. There are two entry points. setData reads a fresh test result and stamps
 * today's date, while setDataHistory reads a saved history entry and uses the date part of its end
 * time. Both build an array of title and score triples and pass it to bindDataToTable, which
 * defers its layout work with post calls so it runs after the background image and the nested
 * containers have been measured. Only tables of 2, 3 or 5 parts fill score cells.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.layout_certificate_jlpt.view.*
import vn.evtaria.riki.R
import vn.evtaria.riki._re.domain.entities.testgeneral.result.TestDataResult
import vn.evtaria.riki._re.domain.entities.testhistory.HistoryExamination

/**
 * Inflated from XML through the attrs constructor. The layout is inflated into this FrameLayout at
 * construction, so every synthetic view reference used below resolves against
 * layout_certificate_jlpt.
 */
class CertificateJLPTView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    companion object {
        /**
         * Sentinel used by the size helpers to mean "leave this dimension as it is", and also the
         * default table type. Because RelativeLayout and LinearLayout MATCH_PARENT is also -1, a
         * width passed as MATCH_PARENT is treated as "keep the current width" rather than written
         * to the params.
         */
        const val NOT_CHANGE = -1
    }

    init {
        // Runs before any setter, so the child views exist when setData or setDataHistory is
        // called.
        inflate(context, R.layout.layout_certificate_jlpt, this)
    }

    /**
     * Takes level, total, pass flag and part scores from the first exam result of the first
     * history entry, and returns this so the call can be chained. If histories is null, every
     * value becomes null, the result shows "Not Pass" and the score array is empty, so no score
     * cells are filled. The type is forwarded so a 3-part table can show fixed resource headers
     * when it is 1.
     */
    @SuppressLint("SetTextI18n")
    fun setData(testDataResult: TestDataResult, nameUser: String, type: Int): CertificateJLPTView {

        // The same exam type string fills both the level label and the level-of-test label.
        val typeExam = testDataResult.histories?.get(0)?.type
        val detailResult = testDataResult.histories?.get(0)?.listExamResults?.get(0)

        textName.text = nameUser
        textLevel.text = typeExam
        textLevelTest.text = typeExam

        textTotal.text = detailResult?.total
        // Only a pass value of exactly 1 counts as passed; a null result or any other number shows
        // the failed label.
        setResult(detailResult?.pass == 1)

        // Locale.US keeps the digits ASCII and the layout fixed, so splitting on "-" below always
        // gives year, month and day in that order.
        val pattern = "yyyy-MM-dd"
        val simpleDateFormat = SimpleDateFormat(pattern, Locale.US)
        val currentTimeTesting = simpleDateFormat.format(System.currentTimeMillis())

        // The date is wrapped in bold tags and rendered through fromHtml in legacy mode, so the
        // tags become styling instead of visible text.
        val textEN = "This is to certify the result and the score of Japanese-Language Proficiency Test given on <b>$currentTimeTesting</b>, jointly administered by Sakura Learning."
        textTimeTestingEN.text = HtmlCompat.fromHtml(textEN, HtmlCompat.FROM_HTML_MODE_LEGACY)

        // The three dash-separated fields are placed before the Japanese 年, 月 and 日 markers to
        // build the Japanese form of the same date.
        val dateSplit = currentTimeTesting.split("-")
        val textJP = "<b>${dateSplit[0]}年${dateSplit[1]}月${dateSplit[2]}日 \t</b> " +
                "に、Sakura Learning が実施した日本語能力試験に関し、確定結果及び成績を次のとおり証明します。"
        textTimeTestingJP.text = HtmlCompat.fromHtml(textJP, HtmlCompat.FROM_HTML_MODE_LEGACY)

        // One triple per exam part. Calling toString on a null title or point yields the text
        // "null" here, whereas setDataHistory falls back to an empty string.
        val scoreArray = Array(detailResult?.parts?.size ?: 0) { i ->
            val title = detailResult?.parts?.get(i)?.title.toString()
            val score = detailResult?.parts?.get(i)?.point.toString()
            val percentRecommended = NOT_CHANGE
            Triple(title, score, percentRecommended)
        }

        // Passing type lets the 3-part branch choose between resource headers (type 1) and the
        // parts' own titles.
        bindDataToTable(scoreArray, type)

        return this
    }

    /**
     * Shows a saved examination with the same fields as setData, but takes the date from endTime
     * instead of the clock. It passes no type, so bindDataToTable gets NOT_CHANGE and a 3-part
     * table is always headed by the parts' own titles. Returns this for chaining.
     */
    @SuppressLint("SetTextI18n")
    fun setDataHistory(
        historyExamination: HistoryExamination,
        nameUser: String
    ): CertificateJLPTView {

        textName.text = nameUser
        textLevel.text = historyExamination.typeExam
        textLevelTest.text = historyExamination.typeExam

        textTotal.text = historyExamination.total
        setResult(historyExamination.pass == 1)

        // Keeps the text before the first space of endTime, so a value in "date time" form leaves
        // only the date. A null endTime leaves this null, and the string templates below then
        // print "null".
        val currentTimeTesting = historyExamination.endTime?.split(" ")?.get(0)

        val textEN = "This is to certify the result and the score of Japanese-Language Proficiency Test given on <b>$currentTimeTesting</b>, jointly administered by Sakura Learning."
        textTimeTestingEN.text = HtmlCompat.fromHtml(textEN, HtmlCompat.FROM_HTML_MODE_LEGACY)

        val dateSplit = currentTimeTesting?.split("-")
        val textJP = "<b>${dateSplit?.get(0)}年${dateSplit?.get(1)}月${dateSplit?.get(2)}日" +
                "</b> に、Sakura Learning " +
                "が実施した日本語能力試験に関し、確定結果及び成績を次のとおり証明します。"
        textTimeTestingJP.text = HtmlCompat.fromHtml(textJP, HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Null titles or points fall back to an empty string so those cells show nothing.
        val scoreArray = Array(historyExamination.parts?.size ?: 0) { i ->
            val title = historyExamination.parts?.get(i)?.title ?: ""
            val score = historyExamination.parts?.get(i)?.point ?: ""
            val percentRecommended = NOT_CHANGE
            Triple(title, score, percentRecommended)
        }

        bindDataToTable(scoreArray)

        return this
    }

    /**
     * Each label pairs Japanese and English text separated by a full-width space.
     */
    private fun setResult(isPassed: Boolean) {
        if (isPassed) {
            textResult.text = "合格　Passed"
        } else {
            textResult.text = "不合格　Not Pass"
        }
    }

    // Sizes and margins are scaled from the measured certificate background image
    private fun bindDataToTable(
        arrayScore: Array<Triple<String, String, Int>>,
        type: Int = NOT_CHANGE
    ) {
        // Posting waits until the image has been laid out; before that its width and height can be
        // zero and every derived size below would collapse to 0.
        imageBackgroundCerJLPT.post {
            // The table height is 13.1% of the image height, truncated to an int. For example,
            // 1000 px gives 131. Every row height below is a quarter or a multiple of a quarter of
            // this value.
            val heightTable = (imageBackgroundCerJLPT.height * 0.131).toInt()
            // The score block and the user-info block get the same height, so the two tables line
            // up.
            setSizeForViewInRelativeLayout(
                scoreContainer,
                Size(RelativeLayout.LayoutParams.MATCH_PARENT, heightTable),
                setBackground = false
            )
            setSizeForViewInRelativeLayout(
                infoUserContainer,
                Size(RelativeLayout.LayoutParams.MATCH_PARENT, heightTable),
                setBackground = false
            )

            // Header row is one quarter: 131 / 4 = 32 with integer division.
            setSizeForViewInLinearLayout(
                headerScoreContainer,
                Size(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    heightTable / 4
                ),
                setBackground = false
            )
            // Computed as (heightTable / 4) * 3, rounding down before multiplying: 32 * 3 = 96.
            // Two line thicknesses from the dimension resource are then added so the total cell
            // spans the borders between rows.
            setSizeForViewInLinearLayout(
                textTotalScore,
                Size(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (heightTable / 4 * 3 + 2 * (context.resources.getDimensionPixelSize(R.dimen.test_general_size_line_certificate_jlpt)))
                ),
                setBackground = false
            )

            // Places the centre divider halfway down the table, at 65 px for a 131 px table.
            setMarginTop(lineCenter, heightTable / 2)

            // Both tables are inset by 8.4% of the image width on each side, so 84 px for a 1000
            // px wide image.
            configMarginStartAndEnd(
                scoreContainer,
                (imageBackgroundCerJLPT.width * 0.084).toInt(),
                (imageBackgroundCerJLPT.width * 0.084).toInt()
            )
            configMarginStartAndEnd(
                infoUserContainer,
                (imageBackgroundCerJLPT.width * 0.084).toInt(),
                (imageBackgroundCerJLPT.width * 0.084).toInt()
            )
            // The English date sentence uses a wider 18.9% inset so it fits inside the decorative
            // frame of the image.
            configMarginStartAndEnd(
                textTimeTestingEN,
                (imageBackgroundCerJLPT.width * 0.189).toInt(),
                (imageBackgroundCerJLPT.width * 0.189).toInt()
            )

            // Bottom margins are taken from the image height, so vertical spacing scales with the
            // artwork rather than with the screen.
            setMarginBottom(textTimeTestingEN, (imageBackgroundCerJLPT.height * 0.053).toInt())

            configMarginStartAndEnd(
                textTimeTestingJP,
                (imageBackgroundCerJLPT.width * 0.135).toInt(),
                (imageBackgroundCerJLPT.width * 0.135).toInt()
            )

            // Both header lines share a 17.9% inset so they stay centred together.
            configMarginStartAndEnd(
                textHeaderEN,
                (imageBackgroundCerJLPT.width * 0.179).toInt(),
                (imageBackgroundCerJLPT.width * 0.179).toInt()
            )

            setMarginBottom(textHeaderEN, (imageBackgroundCerJLPT.height * 0.031).toInt())

            configMarginStartAndEnd(
                textHeaderJP,
                (imageBackgroundCerJLPT.width * 0.179).toInt(),
                (imageBackgroundCerJLPT.width * 0.179).toInt()
            )

            // Width comes from the image width (35.8%) and height from the image height (8.2%), so
            // the top icon follows the artwork's aspect ratio.
            changeSizeView(
                iconTopCertificate,
                (imageBackgroundCerJLPT.width * 0.358).toInt(),
                (imageBackgroundCerJLPT.height * 0.082).toInt()
            )
            setMarginTop(iconTopCertificate, (imageBackgroundCerJLPT.height * 0.062).toInt())

            // Both sides come from the image height, so the stamp stays square whatever the width.
            changeSizeView(
                imageStamp,
                (imageBackgroundCerJLPT.height * 0.12).toInt(),
                (imageBackgroundCerJLPT.height * 0.12).toInt()
            )
            setMarginEnd(imageStamp, (imageBackgroundCerJLPT.width * 0.088).toInt())
            setMarginBottom(imageStamp, (imageBackgroundCerJLPT.height * 0.081).toInt())

            setMarginBottom(textInfoCompany, (imageBackgroundCerJLPT.height * 0.08).toInt())

            // Also square, at 4% of the image height on each side.
            changeSizeView(
                imageRikiNihongo,
                (imageBackgroundCerJLPT.height * 0.04).toInt(),
                (imageBackgroundCerJLPT.height * 0.04).toInt()
            )

            // A second post waits for the label group to be measured. Each child's params are cast
            // to RelativeLayout.LayoutParams, so every child must carry that params type or the
            // cast throws. Each row gets a quarter of the table height.
            labelUserGroup.post {
                for (i in 0 until labelUserGroup.childCount) {
                    val view = labelUserGroup.getChildAt(i)
                    setSizeForViewInRelativeLayout(
                        view,
                        Size(RelativeLayout.LayoutParams.MATCH_PARENT, heightTable / 4),
                        setBackground = false
                    )
                }
            }

            // Same per-row sizing for the value column of the user-info table, keeping label and
            // value rows aligned.
            infoUserGroup.post {
                for (i in 0 until infoUserGroup.childCount) {
                    val view = infoUserGroup.getChildAt(i)
                    setSizeForViewInRelativeLayout(
                        view,
                        Size(RelativeLayout.LayoutParams.MATCH_PARENT, heightTable / 4),
                        setBackground = false
                    )
                }
            }

            // Every column except the last one keeps the right-border background
            when (arrayScore.size) {
                // Two parts split the width two thirds to one third, so 900 px gives 600 and 300.
                // Headers come from string resources whatever the part titles are. The header row
                // is half the table height and the score row a quarter.
                2 -> {
                    // Posted so componentScoreContainer.width is already measured when the column
                    // widths are derived from it.
                    componentScoreContainer.post {
                        setSizeForViewInRelativeLayout(
                            item1Top,
                            Size(
                                componentScoreContainer.width * 2 / 3,
                                heightTable / 4 * 2
                            )
                        )
                        item1Top.text =
                            context.getString(R.string.test_general_text_score_vocab_grammar_reading)

                        setSizeForViewInRelativeLayout(
                            item2Top,
                            Size(
                                componentScoreContainer.width / 3,
                                heightTable / 4 * 2
                            ),
                            setBackground = false
                        )
                        item2Top.text =
                            context.getString(R.string.test_general_text_score_listening)

                        setSizeForViewInRelativeLayout(
                            item1Bottom,
                            Size(
                                componentScoreContainer.width * 2 / 3,
                                heightTable / 4
                            )
                        )
                        item1Bottom.text =
                            arrayScore[0].second

                        setSizeForViewInRelativeLayout(
                            item2Bottom,
                            Size(
                                componentScoreContainer.width / 3,
                                heightTable / 4
                            ),
                            setBackground = false
                        )
                        item2Bottom.text =
                            arrayScore[1].second
                    }
                }
                // Three parts split the width 40/30/30, so 900 px gives 360, 270 and 270. Each
                // truncates separately, so the sum can fall a pixel short of the container.
                // Headers come from resources only when type is 1.
                3 -> {
                    componentScoreContainer.post {
                        setSizeForViewInRelativeLayout(
                            item1Top,
                            Size(
                                (componentScoreContainer.width * 0.4).toInt(),
                                heightTable / 4 * 2
                            )
                        )
                        item1Top.text =
                            if (type == 1) {
                                context.getString(R.string.test_general_text_score_vocab_grammar)
                            } else arrayScore[0].first

                        setSizeForViewInRelativeLayout(
                            item2Top,
                            Size(
                                (componentScoreContainer.width * 0.3).toInt(),
                                heightTable / 4 * 2
                            )
                        )
                        item2Top.text =
                            if (type == 1) {
                                context.getString(R.string.test_general_text_score_reading)
                            } else arrayScore[1].first

                        setSizeForViewInRelativeLayout(
                            item3Top,
                            Size(
                                (componentScoreContainer.width * 0.3).toInt(),
                                heightTable / 4 * 2
                            ),
                            setBackground = false
                        )
                        item3Top.text =
                            if (type == 1) {
                                context.getString(R.string.test_general_text_score_listening)
                            } else arrayScore[2].first

                        setSizeForViewInRelativeLayout(
                            item1Bottom,
                            Size(
                                (componentScoreContainer.width * 0.4).toInt(),
                                heightTable / 4
                            )
                        )
                        item1Bottom.text =
                            arrayScore[0].second

                        setSizeForViewInRelativeLayout(
                            item2Bottom,
                            Size(
                                (componentScoreContainer.width * 0.3).toInt(),
                                heightTable / 4
                            )
                        )
                        item2Bottom.text =
                            arrayScore[1].second

                        setSizeForViewInRelativeLayout(
                            item3Bottom,
                            Size(
                                (componentScoreContainer.width * 0.3).toInt(),
                                heightTable / 4
                            ),
                            setBackground = false
                        )
                        item3Bottom.text =
                            arrayScore[2].second
                    }
                }
                // Five parts get 20% each. Headers are always taken from the part titles, and
                // indices 0 to 4 are valid because this branch runs only when the size is 5.
                5 -> {
                    componentScoreContainer.post {
                        setSizeForViewInRelativeLayout(
                            item1Top,
                            Size(
                                (componentScoreContainer.width * 0.2).toInt(),
                                heightTable / 4 * 2
                            )
                        )
                        item1Top.text = arrayScore[0].first

                        setSizeForViewInRelativeLayout(
                            item2Top,
                            Size(
                                (componentScoreContainer.width * 0.2).toInt(),
                                heightTable / 4 * 2
                            )
                        )
                        item2Top.text = arrayScore[1].first

                        setSizeForViewInRelativeLayout(
                            item3Top,
                            Size(
                                (componentScoreContainer.width * 0.2).toInt(),
                                heightTable / 4 * 2
                            )
                        )
                        item3Top.text = arrayScore[2].first

                        setSizeForViewInRelativeLayout(
                            item4Top,
                            Size(
                                (componentScoreContainer.width * 0.2).toInt(),
                                heightTable / 4 * 2
                            )
                        )
                        item4Top.text = arrayScore[3].first

                        setSizeForViewInRelativeLayout(
                            item5Top,
                            Size(
                                (componentScoreContainer.width * 0.2).toInt(),
                                heightTable / 4 * 2
                            ),
                            setBackground = false
                        )
                        item5Top.text = arrayScore[4].first

                        setSizeForViewInRelativeLayout(
                            item1Bottom,
                            Size(
                                (componentScoreContainer.width * 0.2).toInt(),
                                heightTable / 4
                            )
                        )
                        item1Bottom.text =
                            arrayScore[0].second

                        setSizeForViewInRelativeLayout(
                            item2Bottom,
                            Size(
                                (componentScoreContainer.width * 0.2).toInt(),
                                heightTable / 4
                            )
                        )
                        item2Bottom.text =
                            arrayScore[1].second

                        setSizeForViewInRelativeLayout(
                            item3Bottom,
                            Size(
                                (componentScoreContainer.width * 0.2).toInt(),
                                heightTable / 4
                            )
                        )
                        item3Bottom.text =
                            arrayScore[2].second

                        setSizeForViewInRelativeLayout(
                            item4Bottom,
                            Size(
                                (componentScoreContainer.width * 0.2).toInt(),
                                heightTable / 4
                            )
                        )
                        item4Bottom.text =
                            arrayScore[3].second


                        setSizeForViewInRelativeLayout(
                            item5Bottom,
                            Size(
                                (componentScoreContainer.width * 0.2).toInt(),
                                heightTable / 4
                            ),
                            setBackground = false
                        )
                        item5Bottom.text =
                            arrayScore[4].second
                    }
                }
            }

        }
    }


    /**
     * Requires the view's params to be RelativeLayout.LayoutParams, or the cast throws. Any
     * dimension equal to NOT_CHANGE is skipped. Reassigning layoutParams makes the view lay out
     * again with the new size. The view is always made visible, and unless setBackground is false
     * it receives the right-edge stroke drawable that draws the column divider.
     */
    private fun setSizeForViewInRelativeLayout(
        view: View,
        size: Size,
        setBackground: Boolean = true
    ) {
        val params = view.layoutParams as RelativeLayout.LayoutParams
        if (size.width != NOT_CHANGE) {
            params.width = size.width
        }
        if (size.height != NOT_CHANGE) {
            params.height = size.height
        }
        view.layoutParams = params
        view.visibility = View.VISIBLE
        if (setBackground) {
            view.background =
                ContextCompat.getDrawable(context, R.drawable.background_shape_stroke_only_right_black)
        }
    }

    /**
     * Same rules as the RelativeLayout variant, but for views whose parent is a LinearLayout, such
     * as the header row and the total score cell.
     */
    private fun setSizeForViewInLinearLayout(
        view: View,
        size: Size,
        setBackground: Boolean = true
    ) {
        val params = view.layoutParams as LinearLayout.LayoutParams
        if (size.width != NOT_CHANGE) {
            params.width = size.width
        }
        if (size.height != NOT_CHANGE) {
            params.height = size.height
        }
        view.layoutParams = params
        view.visibility = View.VISIBLE
        if (setBackground) {
            view.background =
                ContextCompat.getDrawable(context, R.drawable.background_shape_stroke_only_right_black)
        }
    }

    /**
     * Each margin helper casts to RelativeLayout.LayoutParams, changes one field and reassigns the
     * params so the new margin triggers a fresh layout pass.
     */
    private fun setMarginTop(view: View, marginTop: Int) {
        val params = view.layoutParams as RelativeLayout.LayoutParams
        params.topMargin = marginTop
        view.layoutParams = params
    }

    private fun setMarginBottom(view: View, marginBottom: Int) {
        val params = view.layoutParams as RelativeLayout.LayoutParams
        params.bottomMargin = marginBottom
        view.layoutParams = params
    }

    /**
     * Sets both dimensions without the NOT_CHANGE check, so every value passed here is applied as
     * given.
     */
    private fun changeSizeView(view: View, width: Int, height: Int) {
        val params = view.layoutParams as RelativeLayout.LayoutParams
        params.width = width
        params.height = height
        view.layoutParams = params
    }

    private fun setMarginEnd(view: View, marginEnd: Int) {
        val params = view.layoutParams as RelativeLayout.LayoutParams
        params.marginEnd = marginEnd
        view.layoutParams = params
    }

    /**
     * marginStart and marginEnd are relative margins, so they swap sides under a right-to-left
     * layout direction.
     */
    private fun configMarginStartAndEnd(view: View, marginStart: Int, marginEnd: Int) {
        val params = view.layoutParams as RelativeLayout.LayoutParams
        params.marginStart = marginStart
        params.marginEnd = marginEnd
        view.layoutParams = params
    }
}
