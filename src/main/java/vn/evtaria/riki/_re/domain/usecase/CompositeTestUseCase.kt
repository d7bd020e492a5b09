/*
 * Loads a test's questions for display and submits answers. getArrayPartOfExam either fetches a
 * general exam and reshapes each of its parts in a vertical or horizontal layout, or fetches a
 * unit test and wraps it as a single part. For an exam it also stores the start time and exam id
 * in instance fields that submitTestGeneral reads later, so the exam must be loaded on this same
 * instance before it is submitted. Submitting a general test saves the history record and the
 * outcome of the post in SharedPreferences, while a unit test submission goes straight to the
 * repository.
 */
package vn.evtaria.riki._re.domain.usecase

import android.content.SharedPreferences

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

import vn.evtaria.riki._re.base.Constant

import vn.evtaria.riki._re.base.extensions.convertInto
import vn.evtaria.riki._re.base.extensions.convertResource
import vn.evtaria.riki._re.domain.entities.Resource
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.test.Marked
import vn.evtaria.riki._re.domain.entities.testgeneral.DataForSaveHistoryTest
import vn.evtaria.riki._re.domain.entities.testgeneral.PartOfExamination
import vn.evtaria.riki._re.domain.entities.testgeneral.TestGeneralDataRS
import vn.evtaria.riki._re.domain.entities.testgeneral.result.TestDataResult
import vn.evtaria.riki._re.domain.entities.testunit.ItemUnitTest
import vn.evtaria.riki._re.domain.entities.testunit.Question
import vn.evtaria.riki._re.domain.repository.test.ITestRepository

class CompositeTestUseCase @Inject constructor(
    private val testRepository: ITestRepository,
    private val sharedPreferences: SharedPreferences,
) : ICompositeTestUseCase {

    /**
     * Start time of the last exam loaded; it keeps its initial value until getArrayPartOfExam runs
     * with isExam true, and it is not reset after a submit.
     */
    private var startTime: String = ""

    /**
     * Id of the last exam loaded; a general submit made before any exam load sends "-1" as the id.
     */
    private var examID: Int = -1

    override suspend fun getArrayPartOfExam(
        id: Int,
        isExam: Boolean,
        modeDisplay: Int
    ): Flow<Resource<Pair<Array<PartOfExamination>?, TestGeneralDataRS?>>> =
        if (isExam) {
            // The time is formatted in the device's default time zone; Locale.US keeps the digits
            // ASCII whatever the user's locale is.
            startTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis())
            examID = id
            contentTestGeneral(id, modeDisplay)
        } else {
            // The unit branch leaves startTime and examID unchanged, so they still hold the last
            // exam's values.
            contentTestUnit(id, modeDisplay)
        }

    override suspend fun submitTestGeneral(array: Array<PartOfExamination>?): Flow<Resource<TestDataResult>> {
        val maps = mutableMapOf<String, Any>()

        // With a null array the map stays empty and the answers are sent as the JSON of an empty
        // map.
        if (array != null) {
            array.convertInto(maps)
        }

        // Holds the exam start time, the exam id as text, the submit time in the same format, and
        // the answers map serialized to JSON.
        val testHistory = DataForSaveHistoryTest(
            startTime,
            examID.toString(),
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US).format(System.currentTimeMillis()),
            Gson().toJson(maps)
        )

        // The result is kept with its post state, so the test history resends one that was not saved.
        sharedPreferences.edit().putString(Constant.KEY_DATA_TESTING, Gson().toJson(testHistory)).apply()
        // The flag is written only while the returned flow is collected, and each emission
        // overwrites it, so the last emitted status decides it; any status other than SUCCESS
        // stores false.
        return testRepository.submitTestGeneral(testHistory).onEach {
            sharedPreferences.edit().putBoolean(Constant.KEY_RESULT_POST, it.status == Resource.Status.SUCCESS).apply()
        }
    }

    /**
     * Unlike the general submit, nothing is stored in SharedPreferences and startTime is not used.
     */
    override suspend fun submitTestUnit(array: Array<PartOfExamination>?): Flow<Resource<Array<Triple<String, String, Int>>>> {
        return testRepository.submitTestUnit(array)
    }

    override suspend fun markedItemTestUnit(markedItem: MarkedItem): Flow<Resource<Marked>> =
        testRepository.markedItemTestUnit(markedItem)

    private suspend fun contentTestGeneral(
        id: Int,
        modeDisplay: Int
    ): Flow<Resource<Pair<Array<PartOfExamination>?, TestGeneralDataRS?>>> =
        testRepository.getContentTestGeneral(id, modeDisplay).map { resource ->
            resource.convertResource {
                // Only DISPLAY_TEST_VERTICAL picks the vertical layout; any other modeDisplay
                // value falls through to horizontal.
                val parts = if (modeDisplay == Constant.DISPLAY_TEST_VERTICAL) {
                    convertForDisplayVertical(resource.data)
                } else {
                    convertForDisplayHorizontal(resource.data)
                }

                // The converted parts go out together with the raw response, so callers still have
                // fields the conversion drops.
                Resource.success(Pair(parts, resource.data))
            }
        }

    /**
     * Each exercise becomes one header item carrying only the group text, image and audio,
     * followed by one item per question; an exercise with 3 questions yields 4 items.
     */
    private fun convertForDisplayVertical(testGeneralDataRS: TestGeneralDataRS?): Array<PartOfExamination> {
        // The array has one entry per part in the response; a null response or a null part list
        // gives an empty array.
        return Array(testGeneralDataRS?.listPartOfExaminationRS?.size ?: 0) {
            val partExam = testGeneralDataRS?.listPartOfExaminationRS?.get(it)
            val list = mutableListOf<ItemUnitTest<Question, String>>()

            // The header is added even when the exercise has no text, image or audio, unlike in
            // contentTestUnit.
            partExam?.listExerciseRS?.forEach { exerciseRS ->
                // create parent item
                list.add(
                    ItemUnitTest(
                        Question(
                            textGroup = exerciseRS.text,
                            imageGroup = exerciseRS.image,
                            audioGroup = exerciseRS.audio
                        ), ""
                    )
                )
                exerciseRS.questions?.forEach { questionRS ->
                    // create children items
                    list.add(
                        ItemUnitTest(
                            Question(
                                id = questionRS.id,
                                text = questionRS.text,
                                image = questionRS.image,
                                audio = questionRS.audio,
                                numberRightAnswer = questionRS.numberRightAnswer,
                                type = questionRS.type,
                                point = questionRS.point,
                                answerRS = questionRS.answerRS
                            ),
                            ""
                        )
                    )
                }
            }
            // Minutes are turned into milliseconds; a 45-minute part gives 45 * 60 * 1000 =
            // 2,700,000, and a null duration or break gives 0.
            PartOfExamination(
                partExam?.id,
                partExam?.title,
                (partExam?.duration ?: 0) * 60 * 1_000, // 1 min = 60 * 1000 millisecond
                partExam?.type,
                (partExam?.timeBreak ?: 0) * 60 * 1_000, // 1 min = 60 * 1000 millisecond
                partExam?.audio,
                partExam?.maxPointPart,
                partExam?.minPointPart,
                list
            )
        }
    }

    /**
     * Same shape as the vertical layout, except that no header items are made: each question
     * carries its exercise's group content, so an exercise with 3 questions yields 3 items that
     * each repeat its text.
     */
    @Suppress("SpellCheckingInspection")
    private fun convertForDisplayHorizontal(testGeneralDataRS: TestGeneralDataRS?): Array<PartOfExamination> {
        return Array(testGeneralDataRS?.listPartOfExaminationRS?.size ?: 0) {
            val partExam = testGeneralDataRS?.listPartOfExaminationRS?.get(it)
            val list = mutableListOf<ItemUnitTest<Question, String>>()

            // An exercise with null or no questions adds no items at all here, so its group
            // content is not shown.
            partExam?.listExerciseRS?.forEach { exerciseRS ->

                exerciseRS.questions?.forEach { questionRS ->
                    // each question carries its exercise content
                    list.add(
                        ItemUnitTest(
                            Question(
                                textGroup = exerciseRS.text,
                                imageGroup = exerciseRS.image,
                                audioGroup = exerciseRS.audio,
                                id = questionRS.id,
                                text = questionRS.text,
                                image = questionRS.image,
                                audio = questionRS.audio,
                                numberRightAnswer = questionRS.numberRightAnswer,
                                type = questionRS.type,
                                point = questionRS.point,
                                answerRS = questionRS.answerRS
                            ),
                            ""
                        )
                    )
                }
            }
            PartOfExamination(
                partExam?.id,
                partExam?.title,
                (partExam?.duration ?: 0) * 60 * 1_000, // 1 min = 60 * 1000 millisecond
                partExam?.type,
                (partExam?.timeBreak ?: 0) * 60 * 1_000, // 1 min = 60 * 1000 millisecond
                partExam?.audio,
                partExam?.maxPointPart,
                partExam?.minPointPart,
                list
            )
        }
    }

    /**
     * A unit test has no parts, so all of its exercises are flattened into one list inside a
     * single PartOfExamination; modeDisplay is only passed on to the repository.
     */
    private suspend fun contentTestUnit(id: Int, modeDisplay: Int): Flow<Resource<Pair<Array<PartOfExamination>?, TestGeneralDataRS?>>> =
        testRepository.getContentTestUnit(id, modeDisplay).map { resource ->
            resource.convertResource {
                val data = resource.data
                val list = mutableListOf<ItemUnitTest<Question, String>>()

                data?.exerciseRS?.forEach { exerciseRS ->
                    /**
                     * Nếu là nội dung
                     */
                    if (exerciseRS.text != null || exerciseRS.audio != null || exerciseRS.image != null) {
                        list.add(
                            ItemUnitTest(
                                Question(
                                    textGroup = exerciseRS.text,
                                    imageGroup = exerciseRS.image,
                                    audioGroup = exerciseRS.audio
                                ), ""
                            )
                        )
                    }

                    /**
                     * Còn lại thì đều là câu hỏi
                     */
                    exerciseRS.questions?.forEach { questionRS ->
                        list.add(
                            ItemUnitTest(
                                Question(
                                    id = questionRS.id,
                                    text = questionRS.text,
                                    image = questionRS.image,
                                    audio = questionRS.audio,
                                    numberRightAnswer = questionRS.numberRightAnswer,
                                    type = questionRS.type,
                                    point = questionRS.point,
                                    answerRS = questionRS.answerRS
                                ), ""
                            )
                        )
                    }
                }

                // Duration, type, break time and audio are left null, and referencePoint is used
                // as both the maximum and the minimum point of the part.
                val array = arrayOf(
                    PartOfExamination(
                        data?.id,
                        data?.title, null, null, null, null,
                        maxPointPart = data?.referencePoint,
                        minPointPart = data?.referencePoint,
                        listItemQuestion = list
                    )
                )
                // The second element is null because a unit test has no general-test response to
                // pass along.
                Resource.success(Pair(array, null))
            }
        }
}
