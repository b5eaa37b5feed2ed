/*
 * An open Fragment subclass with no members, for fragments to extend.
 */
package ixdenia.com.br.ixdenia.utils

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment()
