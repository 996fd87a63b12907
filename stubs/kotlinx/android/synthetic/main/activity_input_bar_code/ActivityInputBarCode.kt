// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_input_bar_code.
package kotlinx.android.synthetic.main.activity_input_bar_code

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.brivivo.delivery.place.R

/**
 * Each access calls findViewById in this stub, while Kotlin Android Extensions caches the view.
 */
val Activity.inputCode_back: TextView get() = findViewById(R.id.inputCode_back)
val Activity.inputCode_btn: TextView get() = findViewById(R.id.inputCode_btn)
val Activity.inputCode_edit: EditText get() = findViewById(R.id.inputCode_edit)
val Activity.inputCode_showText: TextView get() = findViewById(R.id.inputCode_showText)
