// Stand-in for the mod "trivia": the console command "trivia <answer>" starts a quiz, and the first player
// whose chat is the answer wins it.
package dev.roanoke.trivia;

import com.mojang.brigadier.arguments.StringArgumentType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class Trivia implements ModInitializer {
    private static Trivia instance;
    public final Quiz quiz = new Quiz();

    public static Trivia getInstance() { return instance; }

    @Override
    public void onInitialize() {
        instance = this;
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> dispatcher.register(
                class_2170.method_9247("trivia").requires(src -> src.method_9228() == null)
                        .then(class_2170.method_9244("answer", StringArgumentType.greedyString()).executes(ctx -> {
                            quiz.start(ctx.getSource().method_9211(), StringArgumentType.getString(ctx, "answer"));
                            return 1;
                        }))));
    }

    public static class Quiz {
        private String answer;

        void start(MinecraftServer server, String answer) {
            this.answer = answer;
            server.method_3760().method_43514(class_2561.method_43470("[Trivia] A quiz has started: answer in chat!"), false);
        }

        public boolean quizInProgress() { return answer != null; }

        public boolean isRightAnswer(String guess) { return answer != null && answer.equalsIgnoreCase(guess); }

        public void processQuizWinner(class_3222 player, MinecraftServer server) {
            answer = null;
            server.method_3760().method_43514(class_2561.method_43470("[Trivia] " + player.method_7334().getName()
                    + " answered correctly and wins the quiz!"), false);
        }
    }
}
