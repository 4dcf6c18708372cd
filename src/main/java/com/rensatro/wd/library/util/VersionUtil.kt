/*
 * Asks the Bugly Beta module for an upgrade check when autoCheckVersion is called.
 */
package com.rensatro.wd.library.util

import com.tencent.bugly.beta.Beta

object VersionUtil {

    fun autoCheckVersion() {
        Beta.checkUpgrade()
    }
}
