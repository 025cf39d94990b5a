/*
 * Forge mod entry; each construction calls DataManager.init to set up data.
 */
package com.example.forgeprotect;

import com.example.forgeprotect.data.DataManager;
import net.minecraftforge.fml.common.Mod;

@Mod("forgeprotect")
public class ForgeProtect {
    public ForgeProtect() {
        DataManager.init();
    }
}
