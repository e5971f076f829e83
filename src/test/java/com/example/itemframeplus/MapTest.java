/*
 * Tests map behaviour under the MapStyleConfig switches. It covers the update packets func_76193_a
 * builds and how func_76192_a applies them, decorations read from a map stack's NBT, where new
 * maps are centred, how zoomed copies are re-centred, and shift-clicking a zoom recipe. Each test
 * checks the new behaviour first and then, where shown, turns a switch off to check the game's own
 * behaviour. The switches are static and GameRunner loads every test class in one class loader, so
 * restoreConfig sets them back to true after each test.
 */
package com.example.itemframeplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import com.example.itemframeplus.core.MapStyleConfig;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.ContainerWorkbench;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.World;
import net.minecraft.world.storage.MapCoord;
import net.minecraft.world.storage.MapData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class MapTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh world and
     * player.
     */
    private final World world = new World();
    private final EntityPlayer player = new EntityPlayer(world, "Steve");

    @After
    public void restoreConfig() {
        MapStyleConfig.newStyleMaps = true;
        MapStyleConfig.fixMapShiftClick = true;
    }

    private ItemStack scalingMap(int mapId) {
        // itemDamage is the map id, which the zoom tests turn into a map_<id> name. The
        // map_is_scaling flag is what the zoom and shift-click code looks for.
        ItemStack stack = new ItemStack(Item.field_77744_bd);
        stack.itemDamage = mapId;
        stack.setTagCompound(new NBTTagCompound());
        stack.func_77978_p().func_74757_a("map_is_scaling", true);
        return stack;
    }

    @Test
    public void onlyTheDirtyRectangleIsSentAndEveryPacketTypeApplies() {
        ItemStack stack = new ItemStack(Item.field_77744_bd);
        MapData server = new MapData("map_0");
        server.func_76191_a(player, stack);
        // The first update for a new viewer is a marker packet: type byte 1 followed by three
        // marker bytes.
        byte[] icons = server.func_76193_a(stack, world, player);
        assertArrayEquals(new byte[] {1, 0, 0, 0}, icons);
        // The next call sends the whole map as one rectangle: type 3, x 0, y 0, then width and
        // height 128. The 128s are cast because they do not fit a signed byte.
        assertArrayEquals(new byte[] {3, 0, 0, (byte) 128, (byte) 128}, Arrays.copyOf(server.func_76193_a(stack, world, player), 5));

        for (int x = 10; x <= 12; x++) {
            for (int y = 20; y <= 30; y++) {
                // Pixels are stored row by row at index y * 128 + x. Each of the three columns is
                // then flagged dirty for rows 20 to 30 with func_76194_a.
                server.field_76198_e[y * 128 + x] = (byte) (x + y);
            }
            server.func_76194_a(x, 20, 30);
        }
        byte[] rectangle = server.func_76193_a(stack, world, player);
        // Only the area covering the dirty columns is sent: x 10, y 20, 3 wide and 11 high. The
        // 5-byte header is followed by 3 * 11 = 33 pixel bytes, 38 bytes in all.
        assertArrayEquals(new byte[] {3, 10, 20, 3, 11}, Arrays.copyOf(rectangle, 5));
        assertEquals(5 + 3 * 11, rectangle.length);
        // Nothing is left dirty, so the next call returns null.
        assertNull(server.func_76193_a(stack, world, player));

        MapData client = new MapData("map_0");
        // Applying the rectangle to an empty client copy reproduces every server pixel.
        client.func_76192_a(rectangle);
        assertArrayEquals(server.field_76198_e, client.field_76198_e);
        client.func_76192_a(icons);
        assertEquals(0, client.field_76203_h.get("icon-0").field_76216_a);
        // Type 2 carries the scale. Type 0 is a column packet: x 5, start row 7, then the pixels
        // for rows 7 and 8.
        client.func_76192_a(new byte[] {2, 3});
        assertEquals(3, client.field_76197_d);
        client.func_76192_a(new byte[] {0, 5, 7, 42, 43});
        assertEquals(42, client.field_76198_e[7 * 128 + 5]);
        assertEquals(43, client.field_76198_e[8 * 128 + 5]);
    }

    @Test
    public void withNewStyleMapsOffTheGamesColumnPacketIsSentAndRectanglesAreIgnored() {
        MapStyleConfig.newStyleMaps = false;
        ItemStack stack = new ItemStack(Item.field_77744_bd);
        MapData server = new MapData("map_0");
        // This is row 5 of column 0.
        server.field_76198_e[5 * 128] = 9;
        assertEquals(1, server.func_76193_a(stack, world, player)[0]);
        byte[] column = server.func_76193_a(stack, world, player);
        // With the switch off, the second call sends column 0 whole. It has a 3-byte header (type
        // 0, x 0, start row 0) and then 128 pixels, so row 5's value sits at offset 3 + 5.
        assertArrayEquals(new byte[] {0, 0, 0}, Arrays.copyOf(column, 3));
        assertEquals(3 + 128, column.length);
        assertEquals(9, column[3 + 5]);

        MapData client = new MapData("map_0");
        // While the switch is off, a type 3 rectangle packet is ignored, so pixel 0 stays 0.
        client.func_76192_a(new byte[] {3, 0, 0, 1, 1, 9});
        assertEquals(0, client.field_76198_e[0]);
    }

    @Test
    public void decorationsFromTheStacksNbtAreMarked() {
        NBTTagList decorations = new NBTTagList();
        // Three decorations of type 5 with rot 90: one inside the map, one 2000 blocks out along
        // x, and one that shares the player's name.
        for (Object[] stored : new Object[][] {{"home", 96.0}, {"far", 2000.0}, {"Steve", 0.0}}) {
            NBTTagCompound decoration = new NBTTagCompound();
            decoration.setString("id", (String) stored[0]);
            decoration.func_74774_a("type", (byte) 5);
            decoration.setDouble("x", (Double) stored[1]);
            decoration.setDouble("z", 0.0);
            decoration.setDouble("rot", 90.0);
            decorations.appendTag(decoration);
        }
        ItemStack stack = new ItemStack(Item.field_77744_bd);
        stack.setTagCompound(new NBTTagCompound());
        stack.func_77978_p().setTag("Decorations", decorations);
        MapData data = new MapData("map_0");
        // The map is centred at 64, 64 with field_76197_d set to 1.
        data.field_76201_a = 64;
        data.field_76199_b = 64;
        data.field_76197_d = 1;

        data.func_76191_a(player, stack);
        MapCoord home = data.field_76203_h.get("home");
        // home at x 96 becomes a type 5 marker at centerX 32 and centerZ −63, with rotation 4. far
        // lies outside the map and is dropped.
        assertEquals(5, home.field_76216_a);
        assertEquals(32, home.centerX);
        assertEquals(-63, home.centerZ);
        assertEquals(4, home.rotation);
        assertFalse(data.field_76203_h.containsKey("far"));
        // The Steve entry ends up with type 0, the player's marker, not the decoration's type 5.
        assertEquals(0, data.field_76203_h.get("Steve").field_76216_a);

        MapStyleConfig.newStyleMaps = false;
        MapData vanilla = new MapData("map_1");
        vanilla.func_76191_a(player, stack);
        // With the switch off, stack decorations are not read, so only the player's marker is
        // present.
        assertEquals(Arrays.asList("Steve"), Arrays.asList(vanilla.field_76203_h.keySet().toArray()));
    }

    @Test
    public void newMapsCentreOnTheSpawnTile() {
        world.func_72912_H().spawnX = 100;
        world.func_72912_H().spawnZ = -300;
        MapData data = Item.field_77744_bd.func_77873_a(new ItemStack(Item.field_77744_bd), world);
        // Spawn at 100, −300 gives the centre 448, −576, which fits a 1024-block tile. For x, 100
        // + 64 falls in tile 0, and its middle 512 less 64 is 448. For z, −300 + 64 falls in tile
        // −1, giving −1024 + 512 − 64 = −576.
        assertEquals(448, data.field_76201_a);
        assertEquals(-576, data.field_76199_b);

        MapStyleConfig.newStyleMaps = false;
        MapData vanilla = Item.field_77744_bd.func_77873_a(scalingMap(5), world);
        // With the switch off, the centre is the spawn point itself.
        assertEquals(100, vanilla.field_76201_a);
        assertEquals(-300, vanilla.field_76199_b);
    }

    @Test
    public void zoomedMapsResnapOnlyFromTheOldTileGrid() {
        // Sets up two scale-3 maps, each stored as map_<x>. One is centred on a tile centre (448,
        // −576) and one is off that grid (10, 10).
        for (int[] centre : new int[][] {{448, -576}, {10, 10}}) {
            MapData old = new MapData("map_" + centre[0]);
            old.field_76197_d = 3;
            old.field_76201_a = centre[0];
            old.field_76199_b = centre[1];
            world.setMapData(old.mapName, old);
        }
        ItemStack onGrid = scalingMap(448);
        // func_77622_d on a scaling stack makes the zoomed copy, raising its scale to 4 and moving
        // it onto the 2048-block tiles. For x, 448 + 64 is in tile 0, so the centre is 1024 − 64 =
        // 960. For z, −576 + 64 is in tile −1, so the centre is −2048 + 1024 − 64 = −1088.
        Item.field_77744_bd.func_77622_d(onGrid, world, player);
        MapData zoomed = world.loadMapData("map_" + onGrid.itemDamage);
        assertEquals(4, zoomed.field_76197_d);
        assertEquals(960, zoomed.field_76201_a);
        assertEquals(-1088, zoomed.field_76199_b);

        ItemStack offGrid = scalingMap(10);
        Item.field_77744_bd.func_77622_d(offGrid, world, player);
        // Starting from 10, 10, which is off the old grid, the centre is kept as it was.
        assertEquals(10, world.loadMapData("map_" + offGrid.itemDamage).field_76201_a);

        MapStyleConfig.newStyleMaps = false;
        ItemStack vanilla = scalingMap(448);
        Item.field_77744_bd.func_77622_d(vanilla, world, player);
        // With the switch off, even an on-grid centre is copied unchanged.
        assertEquals(448, world.loadMapData("map_" + vanilla.itemDamage).field_76201_a);
    }

    @Test
    public void shiftClickingAZoomRecipeCreatesTheZoomedMap() {
        MapData old = new MapData("map_7");
        old.field_76197_d = 2;
        world.setMapData(old.mapName, old);
        ContainerWorkbench workbench = new ContainerWorkbench(world);
        workbench.inventorySlots.get(0).stack = scalingMap(7);
        // Shift-clicking slot 0 moves the recipe result on. With the fix, it lands in slot 45 with
        // the scaling flag cleared and a map_<id> of scale 3, one above the source map.
        workbench.func_82846_b(player, 0);
        ItemStack crafted = workbench.inventorySlots.get(45).stack;
        assertFalse(crafted.func_77978_p().func_74767_n("map_is_scaling"));
        assertEquals(3, world.loadMapData("map_" + crafted.itemDamage).field_76197_d);

        MapStyleConfig.fixMapShiftClick = false;
        workbench.inventorySlots.get(0).stack = scalingMap(7);
        workbench.func_82846_b(player, 0);
        crafted = workbench.inventorySlots.get(44).stack;
        // Without the fix, the result lands in slot 44, still flagged as scaling and keeping map
        // id 7, so no zoomed map is made.
        assertTrue(crafted.func_77978_p().func_74767_n("map_is_scaling"));
        assertEquals(7, crafted.itemDamage);
    }
}
