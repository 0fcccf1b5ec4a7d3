/*
 * Exercises PrefixManager on the shared Rules server with prefix configs built inside each test.
 * keep and restore save the loaded PrefixesConfig before every test and put it back afterwards. As
 * a result, configure's config, which allows 2 active prefixes, does not leak into other tests.
 * def gives each prefix the display [id], so rendered text shows which ids are active.
 */
package org.rensalix.shadowchat

import java.util.UUID
import kotlin.io.path.createParentDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText
import net.minecraft.class_3222
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.rensalix.shadowchat.config.PrefixConfigManager
import org.rensalix.shadowchat.config.PrefixDefinition
import org.rensalix.shadowchat.config.PrefixesConfig
import org.rensalix.shadowchat.manager.PrefixActionResult
import org.rensalix.shadowchat.manager.PrefixManager

class PrefixManagerTest {
    private lateinit var saved: PrefixesConfig

    private fun def(id: String, priority: Int = 0, group: String = "", permission: String = "", defaultOwned: Boolean = false,
                    autoEquip: Boolean = false, enabled: Boolean = true) =
        PrefixDefinition(id = id, display = "[$id]", priority = priority, exclusiveGroup = group, permission = permission,
            defaultOwned = defaultOwned, autoEquip = autoEquip, enabled = enabled)

    private fun configure(vararg defs: PrefixDefinition) {
        PrefixConfigManager.prefixConfig = PrefixesConfig(maxActivePrefixes = 2, prefixes = defs.toList())
    }

    private fun active(p: class_3222) = PrefixManager.getActive(p).map { it.id }

    @BeforeEach
    fun keep() {
        // Referencing Rules makes Kotlin initialise that object and start its server before
        // prefixConfig is read. The value saved is therefore the one present after startup.
        saved = Rules.let { PrefixConfigManager.prefixConfig }
    }

    @AfterEach
    fun restore() {
        PrefixConfigManager.prefixConfig = saved
    }

    @Test
    fun `the active limit holds unless the player has the bypass`() {
        configure(def("a", 3), def("b", 2), def("c", 1))
        val p = Rules.join("Pre1")
        listOf("a", "b", "c").forEach { PrefixManager.grant(p, it) }
        assertEquals(PrefixActionResult.SUCCESS, PrefixManager.equip(p, "a"))
        // B finds b, so the id lookup ignores case.
        assertEquals(PrefixActionResult.SUCCESS, PrefixManager.equip(p, "B"))
        assertEquals(PrefixActionResult.LIMIT_REACHED, PrefixManager.equip(p, "c"))
        // An id that is already equipped reports ALREADY_ACTIVE even at the limit, not
        // LIMIT_REACHED.
        assertEquals(PrefixActionResult.ALREADY_ACTIVE, PrefixManager.equip(p, "a"))
        Rules.run("lp user Pre1 permission set shadowchat.prefix.bypass.limit")
        assertEquals(PrefixActionResult.SUCCESS, PrefixManager.equip(p, "c"))
        assertEquals(listOf("a", "b", "c"), active(p))
        assertEquals("[a] [b] [c]", PrefixManager.render(p).string)
        // The placeholder takes only the first active prefix, a with priority 3, not the whole
        // render. The escaped dollar passes ${custom_prefix} through literally.
        assertEquals("x [a] y", PrefixManager.parseWithPrefixes(p, "x \${custom_prefix} y").string)
    }

    @Test
    fun `equipping in an exclusive group replaces the other one, even at the limit`() {
        configure(def("x", 5, "g"), def("y", 1, "G"), def("z"))
        val p = Rules.join("Pre2")
        listOf("x", "y", "z").forEach { PrefixManager.grant(p, it) }
        PrefixManager.equip(p, "x")
        PrefixManager.equip(p, "z")
        // Groups g and G count as one, so equipping y drops x. The count stays at 2 and the limit
        // does not block it.
        assertEquals(PrefixActionResult.SUCCESS, PrefixManager.equip(p, "y"))
        // y comes before z even though z was equipped first, which matches their priorities of 1
        // and 0.
        assertEquals(listOf("y", "z"), active(p))
        // setActive replaces both y and z with x alone.
        assertEquals(PrefixActionResult.SUCCESS, PrefixManager.setActive(p, "x"))
        assertEquals(listOf("x"), active(p))
    }

    @Test
    fun `access comes from defaultOwned, ownership or permission, and defaults are equipped once`() {
        configure(def("d", defaultOwned = true, autoEquip = true), def("o"), def("perm", permission = "shadowchat.tag.perm"))
        val p = Rules.join("Pre3")
        // d is defaultOwned and autoEquip, so it is active right after joining.
        assertEquals(listOf("d"), active(p))
        assertEquals(PrefixActionResult.NO_ACCESS, PrefixManager.equip(p, "o"))
        assertEquals(PrefixActionResult.NO_ACCESS, PrefixManager.equip(p, "perm"))
        PrefixManager.grant(p, "o")
        Rules.run("lp user Pre3 permission set shadowchat.tag.perm")
        assertEquals(listOf("d", "o", "perm"), PrefixManager.getAvailable(p).map { it.id }.sorted())
        assertEquals(PrefixActionResult.SUCCESS, PrefixManager.unequip(p, "d"))
        PrefixManager.unload(p)
        // After d is unequipped and the player unloaded, the state read back has nothing active.
        // autoEquip does not put d back on a later load.
        assertEquals(emptyList<String>(), active(p))
        assertEquals(PrefixActionResult.NOT_FOUND, PrefixManager.equip(p, "missing"))
    }

    @Test
    fun `state is saved, read back, kept when its file is malformed and cleaned after a config reload`() {
        configure(def("a"), def("b"))
        // This is a truncated JSON file under the id the test expects for Pre5. Joining and
        // unloading Pre5 must leave it unchanged rather than write new state over it.
        val broken = Rules.dir.resolve("config/shadowchat/data/player/prefixes/${UUID.nameUUIDFromBytes("OfflinePlayer:Pre5".toByteArray())}.json")
        broken.createParentDirectories().writeText("""{"owned": ["a"]""")
        PrefixManager.unload(Rules.join("Pre5"))
        assertEquals("""{"owned": ["a"]""", broken.readText())
        val p = Rules.join("Pre4")
        PrefixManager.grant(p, "a")
        PrefixManager.grant(p, "b")
        PrefixManager.equip(p, "a")
        PrefixManager.equip(p, "b")
        PrefixManager.unload(p)
        assertEquals(setOf("a", "b"), PrefixManager.getOwned(p))
        assertEquals(listOf("a", "b"), active(p))
        configure(def("a", enabled = false), def("b"))
        // The reload drops the now-disabled a from the active list while b stays.
        PrefixManager.onConfigReload(Rules.server)
        assertFalse(PrefixManager.isActive(p, "a"))
        assertTrue(PrefixManager.isActive(p, "b"))
        // Revoking b also unequips it, leaving nothing active.
        assertTrue(PrefixManager.revoke(p, "b"))
        assertEquals(listOf<String>(), active(p))
    }
}
