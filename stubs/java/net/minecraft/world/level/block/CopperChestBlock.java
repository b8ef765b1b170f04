// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.level.block;

/** A copper chest at one stage of weathering, waxed or not. */
public class CopperChestBlock extends ChestBlock {
    private final WeatheringCopper.WeatherState weatherState;

    public CopperChestBlock(WeatheringCopper.WeatherState weatherState) {
        this.weatherState = weatherState;
    }

    public WeatheringCopper.WeatherState getState() { return weatherState; }
}
