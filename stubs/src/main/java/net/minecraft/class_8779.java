// Stand-in for Minecraft 1.21.1: AdvancementEntry.
package net.minecraft;

import java.util.Optional;

public record class_8779(String id, Optional<class_185> display) {
}
