// Stand-in for androidx.fragment.app.DialogFragment (AndroidX Fragment): the framework android.app.DialogFragment,
// shown through AppCompatActivity.supportFragmentManager (the activity's android.app.FragmentManager).
package androidx.fragment.app

@Suppress("DEPRECATION")
open class DialogFragment : android.app.DialogFragment()
