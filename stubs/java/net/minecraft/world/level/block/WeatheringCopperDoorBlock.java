// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.level.block;

public class WeatheringCopperDoorBlock extends DoorBlock implements WeatheringCopper {
    private final WeatherState weatherState;

    public WeatheringCopperDoorBlock(WeatherState weatherState) {
        this.weatherState = weatherState;
    }

    @Override
    public WeatherState getAge() { return weatherState; }
}
