/*
 * Sends chat text to the trivia mod's quiz through reflection, but only when a mod with id
 * "trivia" is loaded, so this code runs without that mod present. tryAnswerTrivia first calls
 * initIfNeeded, which looks up the quiz manager and its three methods and caches them. If the
 * lookup fails, the manager is left null and the lookup is tried again on the next call. An answer
 * is checked only while a quiz is in progress, and a correct one passes the sender to
 * processQuizWinner.
 */
package org.rensalix.shadowchat.compat

import java.lang.reflect.Method

import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object TriviaCompat {
    private val hasTrivia: Boolean = FabricLoader.getInstance().isModLoaded("trivia")

    private var quizManager: Any? = null
    private var quizInProgress: Method? = null
    private var isRightAnswer: Method? = null
    private var processWinner: Method? = null

    private fun initIfNeeded() {
        if (!hasTrivia || quizManager != null) return
        try {
            val triviaCls = Class.forName("dev.roanoke.trivia.Trivia")
            val getInstance = triviaCls.getMethod("getInstance")
            val triviaInst = getInstance.invoke(null)
            val quizField = triviaCls.getField("quiz")
            quizManager = quizField.get(triviaInst)

            val qmCls = quizManager!!::class.java
            quizInProgress = qmCls.getMethod("quizInProgress")
            isRightAnswer = qmCls.getMethod("isRightAnswer", String::class.java)
            processWinner = qmCls.getMethod("processQuizWinner", class_3222::class.java, MinecraftServer::class.java)
        } catch (_: Throwable) {
            // Clears a half-finished lookup so that tryAnswerTrivia never sees a manager whose
            // methods are unresolved.
            quizManager = null
        }
    }

    fun tryAnswerTrivia(player: class_3222, raw: String) {
        if (!hasTrivia) return
        initIfNeeded()
        val qm = quizManager ?: return

        try {
            val inProgress = quizInProgress!!.invoke(qm) as Boolean
            if (!inProgress) return

            // Trimmed so that spaces around the chat text do not turn a correct answer into a
            // wrong one.
            val isCorrect = isRightAnswer!!.invoke(qm, raw.trim()) as Boolean
            if (!isCorrect) return

            processWinner!!.invoke(qm, player, player.field_13995)
        } catch (_: Throwable) {
            // ignored safely
        }
    }
}
