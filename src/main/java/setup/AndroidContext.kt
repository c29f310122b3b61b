/*
 * Holds one process-wide Android Context for code in package setup.
 */
package setup

import android.content.Context

/**
 * Reading this before assignment throws UninitializedPropertyAccessException.
 */
lateinit var applicationContext: Context
