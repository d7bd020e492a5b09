package vn.evtaria.riki._re.ui.screen.testcomposite

import vn.evtaria.riki._re.domain.entities.testgeneral.PartOfExamination

/**
 * Callback rỗng dùng khi khởi tạo dữ liệu ở Fragment.
 * Type param chính là các PartOfExamination hiện tại.
 * */
val initDataCallback: (Array<PartOfExamination>) -> Unit = { examinations -> }
