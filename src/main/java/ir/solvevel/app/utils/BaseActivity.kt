/*
 * An AppCompatActivity base for the app's activities that adds no behaviour of its own.
 */
package ir.solvevel.app.utils

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
