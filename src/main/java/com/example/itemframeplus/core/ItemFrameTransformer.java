/*
 * Rewrites the bytecode of nine game classes as they load, splicing in calls to static hook
 * classes in this package that change item-frame placement, rotation, size, sounds and damage, and
 * map centring, colouring, rendering, packets and crafting. transform picks one patch method by
 * class name. Each patch parses the bytes into an ASM ClassNode, finds methods by their readable
 * or func_ name plus descriptor, edits or replaces instructions, and writes the class back with
 * recomputed maxima. Patches share no state; each keeps its own flags, prints a WARNING for any
 * edit it could not make, and returns the bytes it was given if anything throws.
 */
package com.example.itemframeplus.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TableSwitchInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Declares no fields, so calls for different classes cannot affect each other through the
 * instance; every choice, such as which naming form to emit, is made afresh inside each patch
 * call.
 */
public class ItemFrameTransformer implements IClassTransformer {

    public ItemFrameTransformer() {
        System.out.println("[ItemFramePlus] ItemFrameTransformer loaded");
    }

    /**
     * Matches on transformedName, so the strings compared are the dotted net.minecraft names; the
     * raw name argument is not used. Exactly one patch runs for a matching class, and every other
     * class gets back the same array object, unmodified.
     */
    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if ("net.minecraft.inventory.ContainerWorkbench".equals(transformedName)) {
            return patchContainerWorkbench(basicClass);
        }

        if ("net.minecraft.entity.item.EntityItemFrame".equals(transformedName)) {
            return patchEntityItemFrame(basicClass);
        }

        if ("net.minecraft.item.ItemHangingEntity".equals(transformedName)) {
            return patchItemHangingEntity(basicClass);
        }

        if ("net.minecraft.client.renderer.tileentity.RenderItemFrame".equals(transformedName)) {
            return patchRenderItemFrame(basicClass);
        }

        if ("net.minecraft.item.ItemEmptyMap".equals(transformedName)) {
            return patchItemEmptyMap(basicClass);
        }

        if ("net.minecraft.entity.DataWatcher".equals(transformedName)) {
            return patchDataWatcher(basicClass);
        }

        if ("net.minecraft.client.gui.MapItemRenderer".equals(transformedName)) {
            return patchMapItemRenderer(basicClass);
        }

        if ("net.minecraft.item.ItemMap".equals(transformedName)) {
            return patchItemMap(basicClass);
        }

        if ("net.minecraft.world.storage.MapData".equals(transformedName)) {
            return patchMapData(basicClass);
        }

        return basicClass;
    }

    /**
     * Makes two edits to the hanging-entity item's use method: a prefix that hands top and bottom
     * face clicks to placeVerticalFrame and returns its answer, and a call to
     * playPlaceSoundIfItemFrame with the entity just before it is spawned. The prefix needs the
     * exact ten-parameter descriptor; the sound edit matches by name alone.
     */
    private byte[] patchItemHangingEntity(byte[] basicClass) {
        System.out.println("[ItemFramePlus] Patching ItemHangingEntity");

        try {
            ClassNode classNode = new ClassNode();
            ClassReader classReader = new ClassReader(basicClass);
            classReader.accept(classNode, 0);

            // The class counts as using func_/field_ names if it declares func_77648_a. The flag
            // only picks the field name emitted for the hangingEntityClass read, because the
            // method matching below already accepts both forms.
            boolean srg = false;
            for (MethodNode m : classNode.methods) {
                if ("func_77648_a".equals(m.name)) {
                    srg = true;
                    break;
                }
            }

            boolean patched = false;

            for (MethodNode m : classNode.methods) {
                if (!("onItemUse".equals(m.name) || "func_77648_a".equals(m.name))) {
                    continue;
                }

                // Parameters sit in fixed local slots: 0 this, 1 ItemStack, 2 EntityPlayer, 3
                // World, 4 to 7 the four ints, 8 to 10 the floats. The inserted code depends on
                // this numbering, so any method with a different descriptor is skipped.
                if (!"(Lnet/minecraft/item/ItemStack;Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/world/World;IIIIFFF)Z".equals(m.desc)) {
                    continue;
                }

                // Jump target placed right after the inserted block, which puts it just ahead of
                // the method's first existing instruction.
                LabelNode continueOriginal = new LabelNode();
                InsnList insert = new InsnList();

                // Clicks on the bottom or top face (side 0 or 1) go to the vertical placement hook
                insert.add(new VarInsnNode(Opcodes.ILOAD, 7));
                insert.add(new InsnNode(Opcodes.ICONST_1));
                // Jumps when local 7 is greater than 1. For example side 3 gives 3 > 1 and runs
                // the untouched body, while any value of 1 or less, negatives included, falls
                // through to the hook call.
                insert.add(new JumpInsnNode(Opcodes.IF_ICMPGT, continueOriginal));

                // The hook's first argument is this item's hangingEntityClass field, read under
                // the name that matches the class's own naming form so the GETFIELD resolves.
                insert.add(new VarInsnNode(Opcodes.ALOAD, 0));
                insert.add(new FieldInsnNode(
                        Opcodes.GETFIELD,
                        "net/minecraft/item/ItemHangingEntity",
                        srg ? "field_82811_a" : "hangingEntityClass",
                        "Ljava/lang/Class;"
                ));

                // Pushes the stack, player, world and the four int parameters in descriptor order;
                // the three float parameters are not passed to the hook.
                insert.add(new VarInsnNode(Opcodes.ALOAD, 1));
                insert.add(new VarInsnNode(Opcodes.ALOAD, 2));
                insert.add(new VarInsnNode(Opcodes.ALOAD, 3));
                insert.add(new VarInsnNode(Opcodes.ILOAD, 4));
                insert.add(new VarInsnNode(Opcodes.ILOAD, 5));
                insert.add(new VarInsnNode(Opcodes.ILOAD, 6));
                insert.add(new VarInsnNode(Opcodes.ILOAD, 7));

                insert.add(new MethodInsnNode(
                        Opcodes.INVOKESTATIC,
                        "com/example/itemframeplus/core/ItemFrameEntityHooks",
                        "placeVerticalFrame",
                        "(Ljava/lang/Class;Lnet/minecraft/item/ItemStack;Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/world/World;IIII)Z"
                ));

                // Returns the hook's boolean directly, so for these faces none of the existing
                // placement code runs and the hook alone decides both placement and the method's
                // result.
                insert.add(new InsnNode(Opcodes.IRETURN));
                insert.add(continueOriginal);

                // Inserting before getFirst puts the block at the very start, ahead of any label
                // or line-number node, so it runs first on every call.
                m.instructions.insertBefore(m.instructions.getFirst(), insert);
                patched = true;

                System.out.println("[ItemFramePlus] Added floor/ceiling item-frame placement");
                break;
            }

            if (!patched) {
                System.out.println("[ItemFramePlus] WARNING: ItemHangingEntity was NOT patched");
            }

            // This pass checks every method with either name, without the descriptor test, and
            // edits only the first World.spawnEntityInWorld(Entity)Z call in each; the break
            // leaves the inner scan, not the method loop.
            for (MethodNode m : classNode.methods) {
                if (!("onItemUse".equals(m.name) || "func_77648_a".equals(m.name))) {
                    continue;
                }

                AbstractInsnNode node = m.instructions.getFirst();
                while (node != null) {
                    if (node instanceof MethodInsnNode) {
                        MethodInsnNode methodInsn = (MethodInsnNode) node;

                        if ("net/minecraft/world/World".equals(methodInsn.owner) &&
                                ("spawnEntityInWorld".equals(methodInsn.name) || "func_72838_d".equals(methodInsn.name)) &&
                                "(Lnet/minecraft/entity/Entity;)Z".equals(methodInsn.desc)) {

                            InsnList insert = new InsnList();
                            // DUP copies the entity argument already on the stack, so the hook
                            // consumes one copy while the spawn call still receives the other; the
                            // World receiver beneath it is untouched. The hook's descriptor takes
                            // EntityHanging, so the value's static type here must be EntityHanging
                            // or a subclass.
                            insert.add(new InsnNode(Opcodes.DUP));
                            insert.add(new MethodInsnNode(
                                    Opcodes.INVOKESTATIC,
                                    "com/example/itemframeplus/core/ItemFrameEntityHooks",
                                    "playPlaceSoundIfItemFrame",
                                    "(Lnet/minecraft/entity/EntityHanging;)V"
                            ));

                            m.instructions.insertBefore(methodInsn, insert);

                            System.out.println("[ItemFramePlus] Added wall item-frame placement sound");
                            break;
                        }
                    }

                    node = node.getNext();
                }
            }

            // COMPUTE_MAXS makes ASM recompute max stack and max locals for every method, which
            // the extra DUP and hook arguments need.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            classNode.accept(cw);
            return cw.toByteArray();
        } catch (Throwable t) {
            System.err.println("[ItemFramePlus] ERROR while patching ItemHangingEntity");
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Applies independent edits to the item-frame entity in this order: fixed 12-pixel size,
     * rotation modulo 8, a zero collision border, a rebuilt setDisplayedItem, added attack,
     * direction, surface and brightness overrides that send directions 4 and up to hooks, hook
     * calls at the end of NBT save and load, and sound hooks in the break and rotate paths.
     * Methods are added only when the class does not already declare them.
     */
    private byte[] patchEntityItemFrame(byte[] basicClass) {
        System.out.println("[ItemFramePlus] Patching EntityItemFrame");

        try {
            ClassNode classNode = new ClassNode();
            ClassReader classReader = new ClassReader(basicClass);
            classReader.accept(classNode, 0);

            // func_82329_d present means the class uses func_/field_ names. The flag picks names
            // for the methods this patch adds and for the members its new code calls or reads,
            // which must match the names the running game uses.
            boolean srg = false;
            for (MethodNode m : classNode.methods) {
                if ("func_82329_d".equals(m.name)) {
                    srg = true;
                    break;
                }
            }

            boolean patchedWidth = false;
            boolean patchedHeight = false;
            boolean patchedRotation = false;

            for (MethodNode m : classNode.methods) {
                if (("getWidthPixels".equals(m.name) || "func_82329_d".equals(m.name)) &&
                        "()I".equals(m.desc)) {
                    // Replaces the whole body with a constant, so the frame reports 12 pixels
                    // whatever its state; see replaceReturnedInteger for the range this relies on.
                    replaceReturnedInteger(m, 12);
                    patchedWidth = true;
                    System.out.println("[ItemFramePlus] Patched getWidthPixels: 9 -> 12");
                    continue;
                }

                if (("getHeightPixels".equals(m.name) || "func_82330_g".equals(m.name)) &&
                        "()I".equals(m.desc)) {
                    replaceReturnedInteger(m, 12);
                    patchedHeight = true;
                    System.out.println("[ItemFramePlus] Patched getHeightPixels: 9 -> 12");
                    continue;
                }

                if (("setItemRotation".equals(m.name) || "func_82336_g".equals(m.name)) &&
                        "(I)V".equals(m.desc)) {

                    AbstractInsnNode node = m.instructions.getFirst();
                    while (node != null) {
                        // Only the first ICONST_4 directly followed by IREM changes, turning value
                        // % 4 into value % 8. With 8, rotation 6 stays 6 instead of becoming 2,
                        // and 8 wraps to 0.
                        if (node.getOpcode() == Opcodes.ICONST_4) {
                            AbstractInsnNode next = node.getNext();
                            if (next != null && next.getOpcode() == Opcodes.IREM) {
                                m.instructions.set(node, new IntInsnNode(Opcodes.BIPUSH, 8));
                                patchedRotation = true;
                                System.out.println("[ItemFramePlus] Patched setItemRotation: % 4 -> % 8");
                                break;
                            }
                        }
                        node = node.getNext();
                    }
                }
            }

            if (!patchedWidth) {
                System.out.println("[ItemFramePlus] WARNING: getWidthPixels was NOT patched");
            }

            if (!patchedHeight) {
                System.out.println("[ItemFramePlus] WARNING: getHeightPixels was NOT patched");
            }

            if (!patchedRotation) {
                System.out.println("[ItemFramePlus] WARNING: setItemRotation was NOT patched");
            }

            boolean collisionBorderExists = false;
            for (MethodNode m : classNode.methods) {
                if (("getCollisionBorderSize".equals(m.name) || "func_70111_Y".equals(m.name)) &&
                        "()F".equals(m.desc)) {
                    collisionBorderExists = true;
                    break;
                }
            }

            // Adds a public getCollisionBorderSize()F only when the class has none; the new
            // override just returns 0.0F. maxStack 1 covers the constant and maxLocals 1 covers
            // this.
            if (!collisionBorderExists) {
                MethodNode getCollisionBorderSize = new MethodNode(
                        Opcodes.ACC_PUBLIC,
                        srg ? "func_70111_Y" : "getCollisionBorderSize",
                        "()F",
                        null,
                        null
                );

                getCollisionBorderSize.instructions.add(new InsnNode(Opcodes.FCONST_0));
                getCollisionBorderSize.instructions.add(new InsnNode(Opcodes.FRETURN));
                getCollisionBorderSize.maxStack = 1;
                getCollisionBorderSize.maxLocals = 1;

                classNode.methods.add(getCollisionBorderSize);
                System.out.println("[ItemFramePlus] Added 1.8.8 getCollisionBorderSize() = 0");
            }

            boolean patchedSetDisplayedItem = false;

            for (MethodNode m : classNode.methods) {
                if (!("setDisplayedItem".equals(m.name) || "func_82334_a".equals(m.name))) {
                    continue;
                }

                if (!"(Lnet/minecraft/item/ItemStack;)V".equals(m.desc)) {
                    continue;
                }

                // Names for the calls the new body makes, chosen by the class's naming form; each
                // must exist on its owner at run time, or the first call throws a linkage error.
                String getItemCopy = srg ? "func_77946_l" : "copy";
                String stackSize = srg ? "field_77994_a" : "stackSize";
                String setItemFrame = srg ? "func_82842_a" : "setItemFrame";
                String getDataWatcher = srg ? "func_70096_w" : "getDataWatcher";
                String updateObject = srg ? "func_75692_b" : "updateObject";
                String setObjectWatched = srg ? "func_82708_h" : "setObjectWatched";

                // The body and its exception table are thrown away and rebuilt from nothing, so
                // the method does only what the following instructions do.
                m.instructions.clear();
                m.tryCatchBlocks.clear();

                LabelNode nullItemLabel = new LabelNode();

                // A null argument jumps straight to the shared tail, so a null stack clears the
                // frame's watched slot with no sound, no copy and no back-reference.
                m.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
                m.instructions.add(new JumpInsnNode(Opcodes.IFNULL, nullItemLabel));

                // The add-item sound hook runs only for non-null stacks and before the watcher is
                // updated, so it sees the frame's previous contents.
                m.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                m.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKESTATIC,
                        "com/example/itemframeplus/core/ItemFrameEntityHooks",
                        "playAddItemSound",
                        "(Lnet/minecraft/entity/item/EntityItemFrame;)V"
                ));

                // Local 1 is replaced by the result of ItemStack's copy method; every later use of
                // local 1, including the value written to the watcher, refers to that result.
                m.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
                m.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKEVIRTUAL,
                        "net/minecraft/item/ItemStack",
                        getItemCopy,
                        "()Lnet/minecraft/item/ItemStack;"
                ));
                m.instructions.add(new VarInsnNode(Opcodes.ASTORE, 1));

                // stackSize of the stored stack is forced to 1; for example a 64-item argument
                // ends up stored with stackSize 1.
                m.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
                m.instructions.add(new InsnNode(Opcodes.ICONST_1));
                m.instructions.add(new FieldInsnNode(
                        Opcodes.PUTFIELD,
                        "net/minecraft/item/ItemStack",
                        stackSize,
                        "I"
                ));

                // setItemFrame is called on the stored stack with this frame, giving the stack a
                // reference to the frame that holds it.
                m.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
                m.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                m.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKEVIRTUAL,
                        "net/minecraft/item/ItemStack",
                        setItemFrame,
                        "(Lnet/minecraft/entity/item/EntityItemFrame;)V"
                ));

                m.instructions.add(nullItemLabel);

                // Shared tail for both paths: writes local 1, the stored stack or null, into
                // watcher slot 2 and then flags that slot through setObjectWatched. The
                // DataWatcher patch in this transformer makes updateObject's comparison null-safe,
                // which is what lets null pass through here.
                m.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                m.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKEVIRTUAL,
                        "net/minecraft/entity/Entity",
                        getDataWatcher,
                        "()Lnet/minecraft/entity/DataWatcher;"
                ));
                m.instructions.add(new InsnNode(Opcodes.ICONST_2));
                m.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
                m.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKEVIRTUAL,
                        "net/minecraft/entity/DataWatcher",
                        updateObject,
                        "(ILjava/lang/Object;)V"
                ));

                m.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                m.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKEVIRTUAL,
                        "net/minecraft/entity/Entity",
                        getDataWatcher,
                        "()Lnet/minecraft/entity/DataWatcher;"
                ));
                m.instructions.add(new InsnNode(Opcodes.ICONST_2));
                m.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKEVIRTUAL,
                        "net/minecraft/entity/DataWatcher",
                        setObjectWatched,
                        "(I)V"
                ));

                m.instructions.add(new InsnNode(Opcodes.RETURN));
                patchedSetDisplayedItem = true;
                System.out.println("[ItemFramePlus] Patched setDisplayedItem(null) support");
                break;
            }

            if (!patchedSetDisplayedItem) {
                System.out.println("[ItemFramePlus] WARNING: setDisplayedItem was NOT patched");
            }

            boolean attackExists = false;
            for (MethodNode m : classNode.methods) {
                if (("attackEntityFrom".equals(m.name) || "func_70097_a".equals(m.name)) &&
                        "(Lnet/minecraft/util/DamageSource;F)Z".equals(m.desc)) {
                    attackExists = true;
                    break;
                }
            }

            // Added only when the class lacks one. With a displayed item present and damage that
            // is not an explosion, knockDisplayedItemOut runs and true is returned without
            // reaching the parent's handling; every other case goes to EntityHanging's
            // implementation with all three arguments.
            if (!attackExists) {
                MethodNode attackEntityFrom = new MethodNode(
                        Opcodes.ACC_PUBLIC,
                        srg ? "func_70097_a" : "attackEntityFrom",
                        "(Lnet/minecraft/util/DamageSource;F)Z",
                        null,
                        null
                );

                LabelNode callParent = new LabelNode();

                attackEntityFrom.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                attackEntityFrom.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKEVIRTUAL,
                        "net/minecraft/entity/item/EntityItemFrame",
                        srg ? "func_82335_i" : "getDisplayedItem",
                        "()Lnet/minecraft/item/ItemStack;"
                ));
                attackEntityFrom.instructions.add(new JumpInsnNode(Opcodes.IFNULL, callParent));

                attackEntityFrom.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
                attackEntityFrom.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKEVIRTUAL,
                        "net/minecraft/util/DamageSource",
                        srg ? "func_94541_c" : "isExplosion",
                        "()Z"
                ));
                // Explosions jump to the parent call even with an item shown, so they never reach
                // the knock-out hook.
                attackEntityFrom.instructions.add(new JumpInsnNode(Opcodes.IFNE, callParent));

                attackEntityFrom.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                attackEntityFrom.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
                attackEntityFrom.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKESTATIC,
                        "com/example/itemframeplus/core/ItemFrameEntityHooks",
                        "knockDisplayedItemOut",
                        "(Lnet/minecraft/entity/item/EntityItemFrame;Lnet/minecraft/util/DamageSource;)V"
                ));
                attackEntityFrom.instructions.add(new InsnNode(Opcodes.ICONST_1));
                attackEntityFrom.instructions.add(new InsnNode(Opcodes.IRETURN));

                // INVOKESPECIAL on EntityHanging calls the superclass method, not this override
                // again, so the fallback cannot recurse.
                attackEntityFrom.instructions.add(callParent);
                attackEntityFrom.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                attackEntityFrom.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
                attackEntityFrom.instructions.add(new VarInsnNode(Opcodes.FLOAD, 2));
                attackEntityFrom.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKESPECIAL,
                        "net/minecraft/entity/EntityHanging",
                        srg ? "func_70097_a" : "attackEntityFrom",
                        "(Lnet/minecraft/util/DamageSource;F)Z"
                ));
                attackEntityFrom.instructions.add(new InsnNode(Opcodes.IRETURN));

                classNode.methods.add(attackEntityFrom);
                System.out.println("[ItemFramePlus] Added 1.8.8 item-frame attack behavior");
            } else {
                System.out.println("[ItemFramePlus] attackEntityFrom already exists on EntityItemFrame");
            }

            // Both scans finish before either method is added, so adding setDirection cannot
            // change the onValidSurface check.
            boolean setDirectionExists = false;
            boolean onValidSurfaceExists = false;

            for (MethodNode m : classNode.methods) {
                if (("setDirection".equals(m.name) || "func_82328_a".equals(m.name)) &&
                        "(I)V".equals(m.desc)) {
                    setDirectionExists = true;
                }

                if (("onValidSurface".equals(m.name) || "func_70518_d".equals(m.name)) &&
                        "()Z".equals(m.desc)) {
                    onValidSurfaceExists = true;
                }
            }

            // Added only when the class lacks one. setDirection(5) passes 5 >= 4 and goes to
            // setVerticalDirection, skipping the parent; setDirection(2) jumps to normalDirection
            // and reaches EntityHanging.setDirection unchanged, as do negative values.
            if (!setDirectionExists) {
                MethodNode setDirection = new MethodNode(
                        Opcodes.ACC_PUBLIC,
                        srg ? "func_82328_a" : "setDirection",
                        "(I)V",
                        null,
                        null
                );

                LabelNode normalDirection = new LabelNode();

                // Directions 4 and above are the vertical (floor/ceiling) facings
                setDirection.instructions.add(new VarInsnNode(Opcodes.ILOAD, 1));
                setDirection.instructions.add(new InsnNode(Opcodes.ICONST_4));
                setDirection.instructions.add(new JumpInsnNode(Opcodes.IF_ICMPLT, normalDirection));

                setDirection.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                setDirection.instructions.add(new VarInsnNode(Opcodes.ILOAD, 1));
                setDirection.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKESTATIC,
                        "com/example/itemframeplus/core/ItemFrameEntityHooks",
                        "setVerticalDirection",
                        "(Lnet/minecraft/entity/item/EntityItemFrame;I)V"
                ));
                setDirection.instructions.add(new InsnNode(Opcodes.RETURN));

                setDirection.instructions.add(normalDirection);
                setDirection.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                setDirection.instructions.add(new VarInsnNode(Opcodes.ILOAD, 1));
                setDirection.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKESPECIAL,
                        "net/minecraft/entity/EntityHanging",
                        srg ? "func_82328_a" : "setDirection",
                        "(I)V"
                ));
                setDirection.instructions.add(new InsnNode(Opcodes.RETURN));

                classNode.methods.add(setDirection);
                System.out.println("[ItemFramePlus] Added vertical EntityItemFrame.setDirection");
            }

            // Added only when the class lacks one. It branches on the stored hangingDirection
            // field rather than an argument: a stored value of 4 or more is checked by
            // isVerticalSurfaceValid, smaller values by the parent's onValidSurface.
            if (!onValidSurfaceExists) {
                MethodNode onValidSurface = new MethodNode(
                        Opcodes.ACC_PUBLIC,
                        srg ? "func_70518_d" : "onValidSurface",
                        "()Z",
                        null,
                        null
                );

                LabelNode normalValidation = new LabelNode();

                onValidSurface.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                onValidSurface.instructions.add(new FieldInsnNode(
                        Opcodes.GETFIELD,
                        "net/minecraft/entity/EntityHanging",
                        srg ? "field_82332_a" : "hangingDirection",
                        "I"
                ));
                onValidSurface.instructions.add(new InsnNode(Opcodes.ICONST_4));
                onValidSurface.instructions.add(new JumpInsnNode(Opcodes.IF_ICMPLT, normalValidation));

                onValidSurface.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                onValidSurface.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKESTATIC,
                        "com/example/itemframeplus/core/ItemFrameEntityHooks",
                        "isVerticalSurfaceValid",
                        "(Lnet/minecraft/entity/item/EntityItemFrame;)Z"
                ));
                onValidSurface.instructions.add(new InsnNode(Opcodes.IRETURN));

                onValidSurface.instructions.add(normalValidation);
                onValidSurface.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                onValidSurface.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKESPECIAL,
                        "net/minecraft/entity/EntityHanging",
                        srg ? "func_70518_d" : "onValidSurface",
                        "()Z"
                ));
                onValidSurface.instructions.add(new InsnNode(Opcodes.IRETURN));

                classNode.methods.add(onValidSurface);
                System.out.println("[ItemFramePlus] Added vertical item-frame surface validation");
            }

            // writeVerticalFacing(this, tag) goes before the first RETURN of writeEntityToNBT, so
            // on that path it runs after everything the body already wrote and can add or
            // overwrite tags. Paths ending in any later RETURN do not reach it, and with no RETURN
            // nothing is inserted.
            boolean directionWritePatched = false;

            for (MethodNode m : classNode.methods) {
                if (("writeEntityToNBT".equals(m.name) || "func_70014_b".equals(m.name)) &&
                        "(Lnet/minecraft/nbt/NBTTagCompound;)V".equals(m.desc)) {

                    InsnList save = new InsnList();
                    save.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    save.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    save.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            "com/example/itemframeplus/core/ItemFrameEntityHooks",
                            "writeVerticalFacing",
                            "(Lnet/minecraft/entity/item/EntityItemFrame;Lnet/minecraft/nbt/NBTTagCompound;)V"
                    ));

                    AbstractInsnNode returnNode = null;
                    AbstractInsnNode node = m.instructions.getFirst();
                    while (node != null) {
                        if (node.getOpcode() == Opcodes.RETURN) {
                            returnNode = node;
                            break;
                        }
                        node = node.getNext();
                    }

                    if (returnNode != null) {
                        m.instructions.insertBefore(returnNode, save);
                        directionWritePatched = true;
                        System.out.println("[ItemFramePlus] Added vertical-facing NBT write");
                    }

                    break;
                }
            }

            if (!directionWritePatched) {
                System.out.println("[ItemFramePlus] WARNING: vertical-facing NBT write was NOT patched");
            }

            // Same placement for readVerticalFacing: it runs after the existing body has read its
            // fields, so any value it sets is applied last.
            boolean directionReadPatched = false;

            for (MethodNode m : classNode.methods) {
                if (("readEntityFromNBT".equals(m.name) || "func_70037_a".equals(m.name)) &&
                        "(Lnet/minecraft/nbt/NBTTagCompound;)V".equals(m.desc)) {

                    InsnList load = new InsnList();
                    load.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    load.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    load.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            "com/example/itemframeplus/core/ItemFrameEntityHooks",
                            "readVerticalFacing",
                            "(Lnet/minecraft/entity/item/EntityItemFrame;Lnet/minecraft/nbt/NBTTagCompound;)V"
                    ));

                    AbstractInsnNode returnNode = null;
                    AbstractInsnNode node = m.instructions.getFirst();
                    while (node != null) {
                        if (node.getOpcode() == Opcodes.RETURN) {
                            returnNode = node;
                            break;
                        }
                        node = node.getNext();
                    }

                    if (returnNode != null) {
                        m.instructions.insertBefore(returnNode, load);
                        directionReadPatched = true;
                        System.out.println("[ItemFramePlus] Added vertical-facing NBT read");
                    }

                    break;
                }
            }

            if (!directionReadPatched) {
                System.out.println("[ItemFramePlus] WARNING: vertical-facing NBT read was NOT patched");
            }

            // playBreakSound(this) is placed at the very start of onBroken(Entity), ahead of the
            // existing break handling, on the first method matching name and descriptor.
            boolean breakSoundPatched = false;

            for (MethodNode m : classNode.methods) {
                if (!("onBroken".equals(m.name) || "func_110128_b".equals(m.name))) {
                    continue;
                }

                if (!"(Lnet/minecraft/entity/Entity;)V".equals(m.desc)) {
                    continue;
                }

                InsnList insert = new InsnList();
                insert.add(new VarInsnNode(Opcodes.ALOAD, 0));
                insert.add(new MethodInsnNode(
                        Opcodes.INVOKESTATIC,
                        "com/example/itemframeplus/core/ItemFrameEntityHooks",
                        "playBreakSound",
                        "(Lnet/minecraft/entity/item/EntityItemFrame;)V"
                ));

                m.instructions.insertBefore(m.instructions.getFirst(), insert);
                breakSoundPatched = true;

                System.out.println("[ItemFramePlus] Added item-frame break sound");
                break;
            }

            if (!breakSoundPatched) {
                System.out.println("[ItemFramePlus] WARNING: item-frame break sound was NOT patched");
            }

            // In interactFirst, playRotateItemSound(this) goes just before the first
            // setItemRotation call. That call's receiver and argument are already on the stack
            // there, and the hook pushes and consumes only its own value, so the stack is left as
            // it was; it runs only on the path that reaches the rotation call.
            boolean rotateSoundPatched = false;

            for (MethodNode m : classNode.methods) {
                if (!("interactFirst".equals(m.name) || "func_130002_c".equals(m.name))) {
                    continue;
                }

                if (!"(Lnet/minecraft/entity/player/EntityPlayer;)Z".equals(m.desc)) {
                    continue;
                }

                AbstractInsnNode node = m.instructions.getFirst();
                while (node != null) {
                    if (node instanceof MethodInsnNode) {
                        MethodInsnNode methodInsn = (MethodInsnNode) node;

                        if ("net/minecraft/entity/item/EntityItemFrame".equals(methodInsn.owner) &&
                                ("setItemRotation".equals(methodInsn.name) || "func_82336_g".equals(methodInsn.name)) &&
                                "(I)V".equals(methodInsn.desc)) {

                            InsnList insert = new InsnList();
                            insert.add(new VarInsnNode(Opcodes.ALOAD, 0));
                            insert.add(new MethodInsnNode(
                                    Opcodes.INVOKESTATIC,
                                    "com/example/itemframeplus/core/ItemFrameEntityHooks",
                                    "playRotateItemSound",
                                    "(Lnet/minecraft/entity/item/EntityItemFrame;)V"
                            ));

                            m.instructions.insertBefore(methodInsn, insert);
                            rotateSoundPatched = true;

                            System.out.println("[ItemFramePlus] Added item-frame rotate sound");
                            break;
                        }
                    }

                    node = node.getNext();
                }
            }

            if (!rotateSoundPatched) {
                System.out.println("[ItemFramePlus] WARNING: item-frame rotate sound was NOT patched");
            }

            boolean brightnessExists = false;
            for (MethodNode m : classNode.methods) {
                if (("getBrightnessForRender".equals(m.name) || "func_70070_b".equals(m.name)) &&
                        "(F)I".equals(m.desc)) {
                    brightnessExists = true;
                    break;
                }
            }

            // Added only when the class lacks one. A hangingDirection of 4 or more returns
            // getVerticalBrightness(this) and ignores the partial-tick argument; smaller values
            // pass that argument on to Entity's getBrightnessForRender through INVOKESPECIAL.
            if (!brightnessExists) {
                MethodNode getBrightnessForRender = new MethodNode(
                        Opcodes.ACC_PUBLIC,
                        srg ? "func_70070_b" : "getBrightnessForRender",
                        "(F)I",
                        null,
                        null
                );

                LabelNode normalBrightness = new LabelNode();

                getBrightnessForRender.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                getBrightnessForRender.instructions.add(new FieldInsnNode(
                        Opcodes.GETFIELD,
                        "net/minecraft/entity/EntityHanging",
                        srg ? "field_82332_a" : "hangingDirection",
                        "I"
                ));
                getBrightnessForRender.instructions.add(new InsnNode(Opcodes.ICONST_4));
                getBrightnessForRender.instructions.add(new JumpInsnNode(Opcodes.IF_ICMPLT, normalBrightness));

                getBrightnessForRender.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                getBrightnessForRender.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKESTATIC,
                        "com/example/itemframeplus/core/ItemFrameEntityHooks",
                        "getVerticalBrightness",
                        "(Lnet/minecraft/entity/item/EntityItemFrame;)I"
                ));
                getBrightnessForRender.instructions.add(new InsnNode(Opcodes.IRETURN));

                getBrightnessForRender.instructions.add(normalBrightness);
                getBrightnessForRender.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                getBrightnessForRender.instructions.add(new VarInsnNode(Opcodes.FLOAD, 1));
                getBrightnessForRender.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKESPECIAL,
                        "net/minecraft/entity/Entity",
                        srg ? "func_70070_b" : "getBrightnessForRender",
                        "(F)I"
                ));
                getBrightnessForRender.instructions.add(new InsnNode(Opcodes.IRETURN));

                classNode.methods.add(getBrightnessForRender);
                System.out.println("[ItemFramePlus] Added vertical item-frame lighting correction");
            }

            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            classNode.accept(cw);
            return cw.toByteArray();
        } catch (Throwable t) {
            System.err.println("[ItemFramePlus] ERROR while patching EntityItemFrame");
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Rewrites the item-frame renderer in three stages: Direction offset-array lookups indexed by
     * the frame's hangingDirection become per-frame hook calls, a transform hook goes after the
     * first glTranslatef in func_82404_a, and later scans swap rotation, size, depth, map-scale
     * and map-origin constants. Several swaps take only the first match in class method order, so
     * method and instruction order decides which site changes.
     */
    private byte[] patchRenderItemFrame(byte[] basicClass) {
        System.out.println("[ItemFramePlus] Patching RenderItemFrame");

        try {
            ClassNode classNode = new ClassNode();
            ClassReader classReader = new ClassReader(basicClass);
            classReader.accept(classNode, 0);

            int patchedVerticalOffsetArrays = 0;

            for (MethodNode m : classNode.methods) {
                // These two methods are matched only by their func_ names; a class using other
                // names gets none of the offset-array edits, and the count printed below stays 0.
                boolean isFrameMethod = "func_82404_a".equals(m.name);
                boolean isItemMethod = "func_82402_b".equals(m.name);

                if (!isFrameMethod && !isItemMethod) {
                    continue;
                }

                AbstractInsnNode node = m.instructions.getFirst();
                while (node != null) {
                    // next is read before any edit, so an unmatched node advances normally; after
                    // a replacement the walk continues from the saved resume point instead.
                    AbstractInsnNode next = node.getNext();

                    if (node instanceof FieldInsnNode) {
                        FieldInsnNode field = (FieldInsnNode) node;

                        if (field.getOpcode() == Opcodes.GETSTATIC &&
                                "net/minecraft/util/Direction".equals(field.owner) &&
                                ("offsetX".equals(field.name) || "field_71583_a".equals(field.name) ||
                                        "offsetZ".equals(field.name) || "field_71581_b".equals(field.name)) &&
                                "[I".equals(field.desc)) {

                            // Pattern checked: GETSTATIC of Direction.offsetX or offsetZ, then
                            // ALOAD 1, GETFIELD hangingDirection and IALOAD, skipping labels and
                            // line numbers between them. Local 1 must be the frame, because it is
                            // passed to hooks that take EntityItemFrame.
                            AbstractInsnNode direction = nextReal(node);
                            AbstractInsnNode get = direction == null ? null : nextReal(direction);
                            AbstractInsnNode load = get == null ? null : nextReal(get);

                            if (direction instanceof VarInsnNode && direction.getOpcode() == Opcodes.ALOAD &&
                                    ((VarInsnNode) direction).var == 1 &&
                                    get instanceof FieldInsnNode && get.getOpcode() == Opcodes.GETFIELD &&
                                    ("hangingDirection".equals(((FieldInsnNode) get).name) ||
                                            "field_82332_a".equals(((FieldInsnNode) get).name)) &&
                                    load != null && load.getOpcode() == Opcodes.IALOAD) {

                                String hookName;

                                // The hook depends on method and axis: func_82404_a uses
                                // getAnchorOffsetX/Z and func_82402_b uses getItemOffsetX/Z. For
                                // example an offsetZ lookup in func_82402_b becomes
                                // getItemOffsetZ.
                                if (isFrameMethod) {
                                    hookName = ("offsetX".equals(field.name) || "field_71583_a".equals(field.name))
                                            ? "getAnchorOffsetX"
                                            : "getAnchorOffsetZ";
                                } else {
                                    hookName = ("offsetX".equals(field.name) || "field_71583_a".equals(field.name))
                                            ? "getItemOffsetX"
                                            : "getItemOffsetZ";
                                }

                                // The four-node array lookup pushed one int; ALOAD 1 plus a static
                                // call returning one int takes its place, so the surrounding code
                                // sees the same stack shape.
                                InsnList replacement = new InsnList();
                                replacement.add(new VarInsnNode(Opcodes.ALOAD, 1));
                                replacement.add(new MethodInsnNode(
                                        Opcodes.INVOKESTATIC,
                                        "com/example/itemframeplus/core/ItemFrameRenderHooks",
                                        hookName,
                                        "(Lnet/minecraft/entity/item/EntityItemFrame;)I"
                                ));

                                m.instructions.insertBefore(node, replacement);

                                // The resume point is taken before removal because InsnList.remove
                                // clears a removed node's links; continuing from a removed node
                                // would end the walk early.
                                AbstractInsnNode resume = load.getNext();
                                m.instructions.remove(node);
                                m.instructions.remove(direction);
                                m.instructions.remove(get);
                                m.instructions.remove(load);

                                patchedVerticalOffsetArrays++;
                                node = resume;
                                continue;
                            }
                        }
                    }

                    node = next;
                }
            }

            boolean verticalTransformPatched = false;

            // In func_82404_a, applyVerticalFrameTransform(frame) is placed right after the first
            // GL11.glTranslatef call, so it applies on top of that translation and before any
            // later GL calls in the method.
            for (MethodNode m : classNode.methods) {
                if (!"func_82404_a".equals(m.name)) {
                    continue;
                }

                AbstractInsnNode node = m.instructions.getFirst();
                while (node != null) {
                    if (node instanceof MethodInsnNode) {
                        MethodInsnNode methodInsn = (MethodInsnNode) node;

                        if ("org/lwjgl/opengl/GL11".equals(methodInsn.owner) &&
                                "glTranslatef".equals(methodInsn.name) &&
                                "(FFF)V".equals(methodInsn.desc)) {

                            InsnList insert = new InsnList();
                            insert.add(new VarInsnNode(Opcodes.ALOAD, 1));
                            insert.add(new MethodInsnNode(
                                    Opcodes.INVOKESTATIC,
                                    "com/example/itemframeplus/core/ItemFrameRenderHooks",
                                    "applyVerticalFrameTransform",
                                    "(Lnet/minecraft/entity/item/EntityItemFrame;)V"
                            ));

                            m.instructions.insert(methodInsn, insert);
                            verticalTransformPatched = true;
                            System.out.println("[ItemFramePlus] Added vertical frame transform");
                            break;
                        }
                    }

                    node = node.getNext();
                }
            }

            if (!verticalTransformPatched) {
                System.out.println("[ItemFramePlus] WARNING: vertical frame transform was NOT patched");
            }

            System.out.println("[ItemFramePlus] Patched " +
                    patchedVerticalOffsetArrays +
                    " RenderItemFrame direction-array accesses");

            // Flags for the constant swaps below. mapGeometryPatchActive opens a window when the
            // first 1/256 scale constant is changed and closes when the BIPUSH 7 is changed;
            // origin constants are replaced only inside that window, so equal values elsewhere are
            // left alone.
            boolean rotationPatched = false;
            boolean centeringPatched = false;
            int mapScalePatched = 0;
            boolean mapXPatched = false;
            boolean mapYPatched = false;
            boolean mapZPatched = false;
            boolean mapBorderPatched = false;
            boolean mapGeometryPatchActive = false;
            boolean frameSizePatched = false;
            boolean mapDepthPatched = false;
            boolean backingDepthPatched = false;

            // In renderFrameItemAsBlock, the first FLOAD 3, 0.5F, FMUL, F2D sequence has its 0.5F
            // replaced, turning local3 * 0.5 into local3 * hook value before widening to double.
            // For example local 3 = 2.0 with a hook value of 0.25 gives 0.5 instead of 1.0. The
            // labelled break ends both loops after this first match.
            outer:
            for (MethodNode m : classNode.methods) {
                if (!("renderFrameItemAsBlock".equals(m.name) || "func_82403_a".equals(m.name))) {
                    continue;
                }

                AbstractInsnNode node = m.instructions.getFirst();

                while (node != null) {
                    if (node instanceof VarInsnNode) {
                        VarInsnNode load = (VarInsnNode) node;

                        if (load.getOpcode() == Opcodes.FLOAD && load.var == 3) {
                            AbstractInsnNode multiplier = nextReal(node);
                            AbstractInsnNode multiply = nextReal(multiplier);
                            AbstractInsnNode widen = nextReal(multiply);

                            if (multiplier instanceof LdcInsnNode &&
                                    ((LdcInsnNode) multiplier).cst instanceof Float &&
                                    ((Float) ((LdcInsnNode) multiplier).cst).floatValue() == 0.5F &&
                                    multiply != null && multiply.getOpcode() == Opcodes.FMUL &&
                                    widen != null && widen.getOpcode() == Opcodes.F2D) {

                                // ALOAD 1 and the static call push one float where the LDC pushed
                                // one, so FMUL still multiplies two floats.
                                InsnList insert = new InsnList();
                                insert.add(new VarInsnNode(Opcodes.ALOAD, 1));
                                insert.add(new MethodInsnNode(
                                        Opcodes.INVOKESTATIC,
                                        "com/example/itemframeplus/core/ItemFrameRenderHooks",
                                        "getBackingDepthMultiplier",
                                        "(Lnet/minecraft/entity/item/EntityItemFrame;)F"
                                ));

                                m.instructions.insertBefore(multiplier, insert);
                                m.instructions.remove(multiplier);

                                backingDepthPatched = true;
                                System.out.println("[ItemFramePlus] Added 1.8.8 map backing depth");
                                break outer;
                            }
                        }
                    }

                    node = node.getNext();
                }
            }

            // One forward pass over every instruction of every method handles the remaining swaps;
            // each flag stops its edit after the first hit, except the scale constant, which is
            // changed up to three times.
            for (MethodNode m : classNode.methods) {
                for (AbstractInsnNode node = m.instructions.getFirst(); node != null; node = node.getNext()) {
                    if (!mapDepthPatched && node instanceof LdcInsnNode) {
                        LdcInsnNode constant = (LdcInsnNode) node;

                        // A -1.0F constant counts as the map depth only if an ItemMap.getMapData
                        // call appears within the 20 nodes before it, labels included; only the
                        // first such constant becomes -0.5F.
                        if (constant.cst instanceof Float && ((Float) constant.cst).floatValue() == -1.0F) {
                            AbstractInsnNode previous = node.getPrevious();
                            int checked = 0;
                            boolean foundMapData = false;

                            while (previous != null && checked < 20) {
                                if (previous instanceof MethodInsnNode) {
                                    MethodInsnNode methodInsn = (MethodInsnNode) previous;

                                    if ("net/minecraft/item/ItemMap".equals(methodInsn.owner) &&
                                            ("getMapData".equals(methodInsn.name) || "func_77873_a".equals(methodInsn.name))) {
                                        foundMapData = true;
                                        break;
                                    }
                                }

                                previous = previous.getPrevious();
                                checked++;
                            }

                            if (foundMapData) {
                                constant.cst = -0.5F;
                                mapDepthPatched = true;
                                System.out.println("[ItemFramePlus] Patched map depth: -1.0 -> -0.5");
                            }
                        }
                    }

                    // The first 0.75F constant anywhere in the class becomes getFrameSize(frame),
                    // which again needs local 1 to hold the frame in whichever method contains it.
                    if (!frameSizePatched && node instanceof LdcInsnNode) {
                        LdcInsnNode constant = (LdcInsnNode) node;

                        if (constant.cst instanceof Float && ((Float) constant.cst).floatValue() == 0.75F) {
                            InsnList replacement = new InsnList();
                            replacement.add(new VarInsnNode(Opcodes.ALOAD, 1));
                            replacement.add(new MethodInsnNode(
                                    Opcodes.INVOKESTATIC,
                                    "com/example/itemframeplus/core/ItemFrameRenderHooks",
                                    "getFrameSize",
                                    "(Lnet/minecraft/entity/item/EntityItemFrame;)F"
                            ));

                            m.instructions.insertBefore(node, replacement);
                            // node moves to the hook call because the removed LDC has lost its
                            // links; the loop's getNext then continues after the call, and the
                            // checks below see a MethodInsnNode that none of them match.
                            AbstractInsnNode hook = node.getPrevious();
                            m.instructions.remove(node);
                            node = hook;

                            frameSizePatched = true;
                            System.out.println("[ItemFramePlus] Added 1.8.8 map-specific full-size frame geometry");
                        }
                    }

                    // The first BIPUSH -90 with an IMUL within the next 8 nodes becomes -45,
                    // halving the step per rotation value: rotation 3 gives -135 instead of -270.
                    // This pairs with the modulo-8 rotation set in the entity patch.
                    if (!rotationPatched && node instanceof IntInsnNode) {
                        IntInsnNode intInsn = (IntInsnNode) node;

                        if (intInsn.getOpcode() == Opcodes.BIPUSH && intInsn.operand == -90) {
                            AbstractInsnNode next = node.getNext();
                            int checked = 0;

                            while (next != null && checked < 8) {
                                if (next.getOpcode() == Opcodes.IMUL) {
                                    intInsn.operand = -45;
                                    rotationPatched = true;
                                    System.out.println("[ItemFramePlus] Patched RenderItemFrame rotation: 90 degrees -> 45 degrees");
                                    break;
                                }

                                next = next.getNext();
                                checked++;
                            }
                        }
                    }

                    // The first tableswitch with cases 1 to 3 gets applyCenteringCorrection(key,
                    // frame) before it: DUP copies the switch key, the hook consumes the copy and
                    // the frame and returns nothing, so the switch still receives its own key.
                    if (!centeringPatched && node instanceof TableSwitchInsnNode) {
                        TableSwitchInsnNode switchNode = (TableSwitchInsnNode) node;

                        if (switchNode.min == 1 && switchNode.max == 3) {
                            InsnList insert = new InsnList();
                            insert.add(new InsnNode(Opcodes.DUP));
                            insert.add(new VarInsnNode(Opcodes.ALOAD, 1));
                            insert.add(new MethodInsnNode(
                                    Opcodes.INVOKESTATIC,
                                    "com/example/itemframeplus/core/ItemFrameRenderHooks",
                                    "applyCenteringCorrection",
                                    "(ILnet/minecraft/entity/item/EntityItemFrame;)V"
                            ));

                            m.instructions.insertBefore(node, insert);
                            centeringPatched = true;

                            System.out.println("[ItemFramePlus] Added 8-position centered rotation correction");
                        }
                    }

                    if (node instanceof LdcInsnNode) {
                        LdcInsnNode constant = (LdcInsnNode) node;

                        if (constant.cst instanceof Float) {
                            float value = (Float) constant.cst;

                            // The first three 1/256 constants become 1/128, doubling each scale
                            // factor; the first of them opens the window for the origin and border
                            // swaps.
                            if (mapScalePatched < 3 && value == 0.00390625F) {
                                constant.cst = 0.0078125F;
                                mapScalePatched++;

                                if (mapScalePatched == 1) {
                                    mapGeometryPatchActive = true;
                                }

                                if (mapScalePatched == 3) {
                                    System.out.println("[ItemFramePlus] Patched map scale XYZ: 1/256 -> 1/128");
                                }
                            } else if (mapGeometryPatchActive && !mapXPatched && value == -65.0f) {
                                // Inside the window, the first -65.0F and the first -107.0F each
                                // become -64.0F and the first -3.0F becomes 0.0F. The else-if
                                // chain lets one constant trigger at most one swap, and the
                                // forward scan never revisits a swapped value.
                                constant.cst = -64.0f;
                                mapXPatched = true;
                                System.out.println("[ItemFramePlus] Patched map X origin: -65 -> -64");
                            } else if (mapGeometryPatchActive && !mapYPatched && value == -107.0f) {
                                constant.cst = -64.0f;
                                mapYPatched = true;
                                System.out.println("[ItemFramePlus] Patched map Y origin: -107 -> -64");
                            } else if (mapGeometryPatchActive && !mapZPatched && value == -3.0f) {
                                constant.cst = 0.0F;
                                mapZPatched = true;
                                System.out.println("[ItemFramePlus] Patched map Z origin: -3 -> 0");
                            }
                        }
                    }

                    // The first BIPUSH 7 inside the window becomes -64 and closes the window, so
                    // origin constants after it stay as they are; if it is never found, the window
                    // stays open through later methods.
                    if (mapGeometryPatchActive && !mapBorderPatched && node instanceof IntInsnNode) {
                        IntInsnNode intInsn = (IntInsnNode) node;

                        if (intInsn.getOpcode() == Opcodes.BIPUSH && intInsn.operand == 7) {
                            intInsn.operand = -64;
                            mapBorderPatched = true;
                            mapGeometryPatchActive = false;
                            System.out.println("[ItemFramePlus] Collapsed old map background quad");
                        }
                    }
                }
            }

            if (!rotationPatched) {
                System.out.println("[ItemFramePlus] WARNING: RenderItemFrame rotation was NOT patched");
            }

            if (!centeringPatched) {
                System.out.println("[ItemFramePlus] WARNING: RenderItemFrame centering was NOT patched");
            }

            // Geometry counts as complete only when all three scale constants, all three origins
            // and the border were changed; anything less prints one combined warning that does not
            // say which part is absent.
            if (mapScalePatched == 3 && mapXPatched && mapYPatched && mapZPatched && mapBorderPatched) {
                System.out.println("[ItemFramePlus] 1.8.8-style map geometry patch complete");

            } else {
                System.out.println("[ItemFramePlus] WARNING: not all map geometry values were patched");
            }

            if (!frameSizePatched) {
                System.out.println("[ItemFramePlus] WARNING: map-specific frame size was NOT patched");
            }

            if (!mapDepthPatched) {
                System.out.println("[ItemFramePlus] WARNING: map depth was NOT patched");
            }

            if (!backingDepthPatched) {
                System.out.println("[ItemFramePlus] WARNING: map backing depth was NOT patched");
            }

            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            classNode.accept(cw);
            return cw.toByteArray();
        } catch (Throwable t) {
            System.err.println("[ItemFramePlus] ERROR while patching RenderItemFrame");
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Every access to MapData.dimension with descriptor B, in every method, is retyped to I, not
     * just the first. Nothing around it changes, because a byte field value already travels on the
     * operand stack as an int; only the field reference the JVM resolves differs.
     */
    private byte[] patchItemEmptyMap(byte[] basicClass) {
        System.out.println("[ItemFramePlus] Patching ItemEmptyMap dimension field");

        try {
            ClassNode classNode = new ClassNode();
            ClassReader classReader = new ClassReader(basicClass);
            classReader.accept(classNode, 0);

            boolean patched = false;

            for (MethodNode m : classNode.methods) {
                AbstractInsnNode node = m.instructions.getFirst();

                while (node != null) {
                    if (node instanceof FieldInsnNode) {
                        FieldInsnNode field = (FieldInsnNode) node;

                        if ("net/minecraft/world/storage/MapData".equals(field.owner) &&
                                ("dimension".equals(field.name) || "field_76200_c".equals(field.name)) &&
                                "B".equals(field.desc)) {

                            field.desc = "I";
                            patched = true;

                            System.out.println("[ItemFramePlus] Fixed ItemEmptyMap MapData.dimension descriptor: B -> I");
                        }
                    }

                    node = node.getNext();
                }
            }

            if (!patched) {
                System.out.println("[ItemFramePlus] WARNING: broken ItemEmptyMap dimension reference was not found");
            }

            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            classNode.accept(cw);
            return cw.toByteArray();
        } catch (Throwable t) {
            System.err.println("[ItemFramePlus] ERROR while patching ItemEmptyMap");
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Empties the method and its exception table, then returns value as a constant. BIPUSH carries
     * a signed byte, so value must lie between -128 and 127; 12 fits.
     */
    private static void replaceReturnedInteger(MethodNode method, int value) {
        method.instructions.clear();
        method.tryCatchBlocks.clear();

        method.instructions.add(new IntInsnNode(Opcodes.BIPUSH, value));
        method.instructions.add(new InsnNode(Opcodes.IRETURN));
    }

    /**
     * Only the first updateObject(int, Object) is examined, and within it only the first virtual
     * Object.equals call changes. Guava's static Objects.equal takes the receiver and argument in
     * the same stack order, so no other instruction moves, and a null on either side is now
     * compared instead of throwing NullPointerException.
     */
    private byte[] patchDataWatcher(byte[] basicClass) {
        System.out.println("[ItemFramePlus] Patching DataWatcher null handling");

        try {
            ClassNode classNode = new ClassNode();
            ClassReader classReader = new ClassReader(basicClass);
            classReader.accept(classNode, 0);

            boolean patched = false;

            for (MethodNode method : classNode.methods) {
                if (!("updateObject".equals(method.name) || "func_75692_b".equals(method.name))) {
                    continue;
                }

                if (!"(ILjava/lang/Object;)V".equals(method.desc)) {
                    continue;
                }

                AbstractInsnNode node = method.instructions.getFirst();
                while (node != null) {
                    if (node instanceof MethodInsnNode) {
                        MethodInsnNode methodInsn = (MethodInsnNode) node;

                        if (methodInsn.getOpcode() == Opcodes.INVOKEVIRTUAL &&
                                "java/lang/Object".equals(methodInsn.owner) &&
                                "equals".equals(methodInsn.name) &&
                                "(Ljava/lang/Object;)Z".equals(methodInsn.desc)) {

                            methodInsn.setOpcode(Opcodes.INVOKESTATIC);
                            methodInsn.owner = "com/google/common/base/Objects";
                            methodInsn.name = "equal";
                            methodInsn.desc = "(Ljava/lang/Object;Ljava/lang/Object;)Z";

                            patched = true;
                            System.out.println("[ItemFramePlus] Patched DataWatcher.updateObject for null values");
                            break;
                        }
                    }

                    node = node.getNext();
                }

                // Leaves after the first method whose name and descriptor match, whether or not an
                // equals call was found in it.
                break;
            }

            if (!patched) {
                System.out.println("[ItemFramePlus] WARNING: DataWatcher null patch was NOT applied");
            }

            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            classNode.accept(cw);
            return cw.toByteArray();
        } catch (Throwable t) {
            System.err.println("[ItemFramePlus] ERROR while patching DataWatcher");
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * In renderMap, four edits share one forward walk: the palette lookup becomes a hook call, the
     * first byte-array read is made unsigned, decoration access goes through a player-aware
     * filter, and the first two int-array stores take their value from getPixelColor. Each edit is
     * tried on every node until its flag or counter says it is done.
     */
    private byte[] patchMapItemRenderer(byte[] basicClass) {
        System.out.println("[ItemFramePlus] Patching MapItemRenderer");

        try {
            ClassNode classNode = new ClassNode();
            ClassReader classReader = new ClassReader(basicClass);
            classReader.accept(classNode, 0);

            boolean renderDecorationFilterPatched = false;
            boolean unsignedMapColorPatched = false;
            boolean legacyPaletteSafetyPatched = false;
            int mapPixelRenderPatched = 0;

            for (MethodNode method : classNode.methods) {
                if (!("renderMap".equals(method.name) || "func_78319_a".equals(method.name))) {
                    continue;
                }

                // next is captured before any edit. Nodes inserted after the current one, the
                // unsigned mask, are therefore skipped, and nodes inserted before it are never
                // reached, so no edit matches code this walk has added.
                for (AbstractInsnNode node = method.instructions.getFirst(); node != null; ) {
                    AbstractInsnNode next = node.getNext();

                    if (!legacyPaletteSafetyPatched && node instanceof FieldInsnNode) {
                        FieldInsnNode palette = (FieldInsnNode) node;

                        if (palette.getOpcode() == Opcodes.GETSTATIC &&
                                "net/minecraft/block/material/MapColor".equals(palette.owner) &&
                                ("mapColorArray".equals(palette.name) || "field_76281_a".equals(palette.name)) &&
                                "[Lnet/minecraft/block/material/MapColor;".equals(palette.desc)) {

                            // Expects GETSTATIC mapColorArray, three nodes that compute an index,
                            // AALOAD, then GETFIELD colorValue, skipping labels and line numbers.
                            // Only the AALOAD and the colorValue field are checked; the three
                            // middle nodes are taken as they are.
                            AbstractInsnNode colorByte = nextReal(node);
                            AbstractInsnNode colorIndexMask = nextReal(colorByte);
                            AbstractInsnNode colorIndex = nextReal(colorIndexMask);
                            AbstractInsnNode loadedColor = nextReal(colorIndex);
                            AbstractInsnNode colorValue = nextReal(loadedColor);

                            if (loadedColor != null &&
                                    loadedColor.getOpcode() == Opcodes.AALOAD &&
                                    colorValue instanceof FieldInsnNode &&
                                    ("colorValue".equals(((FieldInsnNode) colorValue).name) ||
                                            "field_76291_p".equals(((FieldInsnNode) colorValue).name))) {

                                // The array push and the colorValue read become NOPs and AALOAD
                                // becomes getLegacyFallbackBaseColor(int). The stack goes from
                                // array and index to the index alone, and the hook turns it
                                // directly into an int color, so no array load happens for any
                                // index.
                                method.instructions.set(node, new InsnNode(Opcodes.NOP));
                                method.instructions.set(
                                        loadedColor,
                                        new MethodInsnNode(
                                                Opcodes.INVOKESTATIC,
                                                "com/example/itemframeplus/core/MapPixelColorHooks",
                                                "getLegacyFallbackBaseColor",
                                                "(I)I"
                                        )
                                );
                                method.instructions.set(colorValue, new InsnNode(Opcodes.NOP));
                                legacyPaletteSafetyPatched = true;
                                System.out.println("[ItemFramePlus] Protected old renderer from expanded map palette indices");
                            }
                        }
                    }

                    // SIPUSH 255 and IAND after the first BALOAD turn the sign-extended byte into
                    // 0 to 255: the byte 0xFF loads as -1 and becomes 255, while 0x7F stays 127.
                    if (!unsignedMapColorPatched && node.getOpcode() == Opcodes.BALOAD) {
                        InsnList unmask = new InsnList();
                        unmask.add(new IntInsnNode(Opcodes.SIPUSH, 255));
                        unmask.add(new InsnNode(Opcodes.IAND));
                        method.instructions.insert(node, unmask);
                        unsignedMapColorPatched = true;
                        System.out.println("[ItemFramePlus] Map renderer now reads map colors as unsigned bytes");
                    }

                    // The first Map.values() call gets ALOAD 1 pushed before it and becomes static
                    // getVisibleDecorations(map, player). The map already on the stack becomes the
                    // first argument, so local 1 must hold an EntityPlayer, and the returned
                    // Collection stands in for the full value set in the code that follows.
                    if (!renderDecorationFilterPatched && node instanceof MethodInsnNode) {
                        MethodInsnNode methodInsn = (MethodInsnNode) node;

                        if ("java/util/Map".equals(methodInsn.owner) &&
                                "values".equals(methodInsn.name) &&
                                "()Ljava/util/Collection;".equals(methodInsn.desc)) {

                            method.instructions.insertBefore(node, new VarInsnNode(Opcodes.ALOAD, 1));
                            methodInsn.setOpcode(Opcodes.INVOKESTATIC);
                            methodInsn.owner = "com/example/itemframeplus/core/MapRenderHooks";
                            methodInsn.name = "getVisibleDecorations";
                            methodInsn.desc = "(Ljava/util/Map;Lnet/minecraft/entity/player/EntityPlayer;)Ljava/util/Collection;";
                            renderDecorationFilterPatched = true;
                            System.out.println("[ItemFramePlus] Added 1.8.8-style map decoration filtering");
                        }
                    }

                    // Each of the first two IASTOREs gets a new value: POP drops the computed one,
                    // then colors[local 4] is read from the MapData in local 3 and passed to
                    // getPixelColor(byte). The array and index beneath stay, so the store writes
                    // the hook's int; the earlier computation still runs, only its result is
                    // dropped.
                    if (mapPixelRenderPatched < 2 && node.getOpcode() == Opcodes.IASTORE) {
                        InsnList replacement = new InsnList();
                        replacement.add(new InsnNode(Opcodes.POP));
                        replacement.add(new VarInsnNode(Opcodes.ALOAD, 3));
                        // The field name comes from this method's own name: colors when it is
                        // renderMap, field_76198_e otherwise.
                        replacement.add(new FieldInsnNode(
                                Opcodes.GETFIELD,
                                "net/minecraft/world/storage/MapData",
                                "renderMap".equals(method.name) ? "colors" : "field_76198_e",
                                "[B"
                        ));
                        replacement.add(new VarInsnNode(Opcodes.ILOAD, 4));
                        replacement.add(new InsnNode(Opcodes.BALOAD));
                        replacement.add(new MethodInsnNode(
                                Opcodes.INVOKESTATIC,
                                "com/example/itemframeplus/core/MapPixelColorHooks",
                                "getPixelColor",
                                "(B)I"
                        ));
                        method.instructions.insertBefore(node, replacement);

                        mapPixelRenderPatched++;
                        if (mapPixelRenderPatched == 2) {
                            System.out.println("[ItemFramePlus] Added toggleable 1.8-style map pixel colors");
                        }
                    }

                    node = next;
                }
            }

            if (!renderDecorationFilterPatched) {
                System.out.println("[ItemFramePlus] WARNING: MapItemRenderer overlay filtering was NOT patched");
            }

            if (mapPixelRenderPatched != 2) {
                System.out.println("[ItemFramePlus] WARNING: only " +
                        mapPixelRenderPatched +
                        " of 2 map pixel writes were patched");
            }

            if (!unsignedMapColorPatched) {
                System.out.println("[ItemFramePlus] WARNING: unsigned map color read was NOT patched");
            }

            if (!legacyPaletteSafetyPatched) {
                System.out.println("[ItemFramePlus] WARNING: expanded palette safety lookup was NOT patched");
            }

            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            classNode.accept(cw);
            return cw.toByteArray();
        } catch (Throwable t) {
            System.err.println("[ItemFramePlus] ERROR while patching MapItemRenderer");
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Steps backward past nodes whose opcode is -1, which in the ASM tree API are labels, line
     * numbers and frames, and returns the nearest real instruction, or null at the start of the
     * list. A null argument throws, which the patches' catch blocks absorb.
     */
    private static AbstractInsnNode previousReal(AbstractInsnNode node) {
        node = node.getPrevious();
        while (node != null && node.getOpcode() == -1) {
            node = node.getPrevious();
        }
        return node;
    }

    /**
     * Forward counterpart of previousReal, returning null at the end of the list. Pattern checks
     * chain these calls, so a null partway through a chain ends in a NullPointerException and the
     * whole class is left unpatched.
     */
    private static AbstractInsnNode nextReal(AbstractInsnNode node) {
        node = node.getNext();
        while (node != null && node.getOpcode() == -1) {
            node = node.getNext();
        }
        return node;
    }

    /**
     * Patches the map item's creation and update code with calls to MapUpdateHooks and
     * MapColorHooks. getMapData and onCreated get a center hook after their zCenter write;
     * updateMapData gets sky-provider, column-continuation, metadata-count, color-index,
     * stone-weight and dirty-column edits; a void-color edit is tried in every method. Many edits
     * address locals by fixed slot numbers, so they depend on the exact local layout of the class.
     */
    private byte[] patchItemMap(byte[] basicClass) {
        System.out.println("[ItemFramePlus] Patching ItemMap new-style map behavior");

        try {
            ClassNode classNode = new ClassNode();
            ClassReader classReader = new ClassReader(basicClass);
            classReader.accept(classNode, 0);

            boolean oldObfuscationMap = false;
            int noSkyPatchCount = 0;
            boolean continuedUpdatePatched = false;
            boolean continuedUpdateTriggerPatched = false;
            boolean scaledCenterPatched = false;
            boolean initialCenterPatched = false;
            boolean netherWeightPatched = false;
            boolean expandedColorIndexPatched = false;
            boolean stainedClayColorPatched = false;
            boolean voidColorPatched = false;

            for (MethodNode method : classNode.methods) {
                if ("func_77872_a".equals(method.name)) {
                    oldObfuscationMap = true;
                    break;
                }
            }
            // The slot used as blockIdVariable is 34 when the class declares func_77872_a and 35
            // otherwise; a class with only updateMapData therefore uses 35. Both the
            // metadata-count and void-color edits load this slot.
            int blockIdVariable = oldObfuscationMap ? 34 : 35;

            for (MethodNode method : classNode.methods) {
                if ("getMapData".equals(method.name) || "func_77873_a".equals(method.name)) {
                    for (AbstractInsnNode node = method.instructions.getFirst(); node != null; node = node.getNext()) {
                        if (!initialCenterPatched && node instanceof FieldInsnNode) {
                            FieldInsnNode field = (FieldInsnNode) node;

                            if (field.getOpcode() == Opcodes.PUTFIELD &&
                                    "net/minecraft/world/storage/MapData".equals(field.owner) &&
                                    ("zCenter".equals(field.name) || "field_76199_b".equals(field.name)) &&
                                    "I".equals(field.desc)) {

                                // After the first zCenter store in getMapData,
                                // recalculateInitialCenter(local 4, local 2) runs; per its
                                // descriptor local 4 must be the MapData and local 2 the World.
                                // The store has already happened, so the hook can overwrite the
                                // value just written.
                                InsnList replacement = new InsnList();
                                replacement.add(new VarInsnNode(Opcodes.ALOAD, 4));
                                replacement.add(new VarInsnNode(Opcodes.ALOAD, 2));
                                replacement.add(new MethodInsnNode(
                                        Opcodes.INVOKESTATIC,
                                        "com/example/itemframeplus/core/MapUpdateHooks",
                                        "recalculateInitialCenter",
                                        "(Lnet/minecraft/world/storage/MapData;Lnet/minecraft/world/World;)V"
                                ));

                                method.instructions.insert(node, replacement);
                                initialCenterPatched = true;

                                System.out.println("[ItemFramePlus] Added toggleable 1.8-style initial map centering");
                            }
                        }
                    }

                }

                if ("updateMapData".equals(method.name) || "func_77872_a".equals(method.name)) {
                    // next is saved before set replaces the current node, so the walk continues
                    // from the node that followed it.
                    for (AbstractInsnNode node = method.instructions.getFirst(); node != null; ) {
                        AbstractInsnNode next = node.getNext();

                        // Up to two reads of a boolean WorldProvider field that directly follow a
                        // GETFIELD of World's provider are replaced. The provider read becomes a
                        // NOP and the boolean read becomes shouldUseNoSkyMap(World), so the World
                        // already on the stack goes to the hook and a boolean comes back as
                        // before; the field's name is not checked.
                        if (noSkyPatchCount < 2 && node instanceof FieldInsnNode) {
                            FieldInsnNode field = (FieldInsnNode) node;

                            if (field.getOpcode() == Opcodes.GETFIELD &&
                                    "net/minecraft/world/WorldProvider".equals(field.owner) &&
                                    "Z".equals(field.desc)) {

                                AbstractInsnNode providerField = previousReal(node);

                                if (providerField instanceof FieldInsnNode) {
                                    FieldInsnNode provider = (FieldInsnNode) providerField;

                                    if (provider.getOpcode() == Opcodes.GETFIELD &&
                                            "net/minecraft/world/World".equals(provider.owner) &&
                                            "Lnet/minecraft/world/WorldProvider;".equals(provider.desc)) {

                                        method.instructions.set(providerField, new InsnNode(Opcodes.NOP));
                                        method.instructions.set(
                                                node,
                                                new MethodInsnNode(
                                                        Opcodes.INVOKESTATIC,
                                                        "com/example/itemframeplus/core/MapUpdateHooks",
                                                        "shouldUseNoSkyMap",
                                                        "(Lnet/minecraft/world/World;)Z"
                                                )
                                        );

                                        noSkyPatchCount++;
                                    }
                                }
                            }
                        }

                        node = next;
                    }

                    for (AbstractInsnNode node = method.instructions.getFirst(); node != null; node = node.getNext()) {
                        if (!continuedUpdatePatched && node instanceof FieldInsnNode) {
                            FieldInsnNode field = (FieldInsnNode) node;

                            if (field.getOpcode() == Opcodes.GETFIELD &&
                                    "field_82569_d".equals(field.name) &&
                                    "I".equals(field.desc)) {

                                // Neighbours are gathered skipping labels and line numbers: beyond
                                // the object load, two before the field read (IAND, BIPUSH 15) and
                                // three after it (BIPUSH 15, IAND, the branch). The field is
                                // matched by name field_82569_d alone, with no owner check.
                                AbstractInsnNode loadMapInfo = previousReal(node);
                                AbstractInsnNode firstAnd = previousReal(loadMapInfo);
                                AbstractInsnNode firstMask = previousReal(firstAnd);
                                AbstractInsnNode secondMask = nextReal(node);
                                AbstractInsnNode secondAnd = nextReal(secondMask);
                                AbstractInsnNode branch = nextReal(secondAnd);

                                // Matches (a & 15) != (b & 15) and hands both values to the hook instead
                                if (firstMask instanceof IntInsnNode &&
                                        firstMask.getOpcode() == Opcodes.BIPUSH &&
                                        ((IntInsnNode) firstMask).operand == 15 &&
                                        firstAnd.getOpcode() == Opcodes.IAND &&
                                        secondMask instanceof IntInsnNode &&
                                        secondMask.getOpcode() == Opcodes.BIPUSH &&
                                        ((IntInsnNode) secondMask).operand == 15 &&
                                        secondAnd.getOpcode() == Opcodes.IAND &&
                                        branch instanceof JumpInsnNode &&
                                        branch.getOpcode() == Opcodes.IF_ICMPNE) {

                                    // The left value is no longer masked, the object load and
                                    // field read stay, the right mask becomes a NOP and the second
                                    // IAND becomes shouldProcessColumn(left, right), so the hook
                                    // gets both raw ints, for example 37 and 21 instead of 5 and
                                    // 5.
                                    method.instructions.set(firstMask, new InsnNode(Opcodes.NOP));
                                    method.instructions.set(firstAnd, new InsnNode(Opcodes.NOP));
                                    method.instructions.set(secondMask, new InsnNode(Opcodes.NOP));
                                    method.instructions.set(
                                            secondAnd,
                                            new MethodInsnNode(
                                                    Opcodes.INVOKESTATIC,
                                                    "com/example/itemframeplus/core/MapUpdateHooks",
                                                    "shouldProcessColumn",
                                                    "(II)Z"
                                            )
                                    );
                                    // ICONST_0 with IF_ICMPEQ turns the boolean back into a
                                    // branch: the jump is taken when the hook returns false, so a
                                    // true result falls through exactly as equal masked values
                                    // used to.
                                    method.instructions.insertBefore(branch, new InsnNode(Opcodes.ICONST_0));
                                    ((JumpInsnNode) branch).setOpcode(Opcodes.IF_ICMPEQ);

                                    continuedUpdatePatched = true;
                                    System.out.println("[ItemFramePlus] Added toggleable 1.8-style map column continuation");
                                    break;
                                }
                            }
                        }
                    }

                    for (AbstractInsnNode node = method.instructions.getFirst(); node != null; ) {
                        AbstractInsnNode next = node.getNext();

                        if (!stainedClayColorPatched && node instanceof VarInsnNode) {
                            VarInsnNode countsLoad = (VarInsnNode) node;

                            // Looks for ALOAD 24, ILOAD blockIdVariable, DUP2, IALOAD, ICONST_1,
                            // IADD, IASTORE, which is local24[value] += 1. The metadata hook is
                            // inserted before the ALOAD, so it runs just before the first such
                            // increment.
                            if (countsLoad.getOpcode() == Opcodes.ALOAD && countsLoad.var == 24) {
                                AbstractInsnNode blockLoad = nextReal(node);
                                AbstractInsnNode duplicate = nextReal(blockLoad);
                                AbstractInsnNode getCount = nextReal(duplicate);
                                AbstractInsnNode one = nextReal(getCount);
                                AbstractInsnNode add = nextReal(one);
                                AbstractInsnNode store = nextReal(add);

                                if (blockLoad instanceof VarInsnNode &&
                                        blockLoad.getOpcode() == Opcodes.ILOAD &&
                                        ((VarInsnNode) blockLoad).var == blockIdVariable &&
                                        duplicate.getOpcode() == Opcodes.DUP2 &&
                                        getCount.getOpcode() == Opcodes.IALOAD &&
                                        one.getOpcode() == Opcodes.ICONST_1 &&
                                        add.getOpcode() == Opcodes.IADD &&
                                        store.getOpcode() == Opcodes.IASTORE) {

                                    // Arguments follow the hook descriptor: local 24 as int[],
                                    // local 25 as a Chunk, then local31 + local26, local33 - 1,
                                    // local32 + local27 and the blockIdVariable value. For example
                                    // locals 31 = 3 and 26 = 16 give 19, and local 33 = 64 gives
                                    // 63.
                                    InsnList countMetadata = new InsnList();
                                    countMetadata.add(new VarInsnNode(Opcodes.ALOAD, 24));
                                    countMetadata.add(new VarInsnNode(Opcodes.ALOAD, 25));
                                    countMetadata.add(new VarInsnNode(Opcodes.ILOAD, 31));
                                    countMetadata.add(new VarInsnNode(Opcodes.ILOAD, 26));
                                    countMetadata.add(new InsnNode(Opcodes.IADD));
                                    countMetadata.add(new VarInsnNode(Opcodes.ILOAD, 33));
                                    countMetadata.add(new InsnNode(Opcodes.ICONST_1));
                                    countMetadata.add(new InsnNode(Opcodes.ISUB));
                                    countMetadata.add(new VarInsnNode(Opcodes.ILOAD, 32));
                                    countMetadata.add(new VarInsnNode(Opcodes.ILOAD, 27));
                                    countMetadata.add(new InsnNode(Opcodes.IADD));
                                    countMetadata.add(new VarInsnNode(Opcodes.ILOAD, blockIdVariable));
                                    countMetadata.add(new MethodInsnNode(
                                            Opcodes.INVOKESTATIC,
                                            "com/example/itemframeplus/core/MapColorHooks",
                                            "countModernBlockMetadata",
                                            "([ILnet/minecraft/world/chunk/Chunk;IIII)V"
                                    ));

                                    method.instructions.insertBefore(node, countMetadata);
                                    stainedClayColorPatched = true;

                                    System.out.println("[ItemFramePlus] Added 1.8 stained-clay metadata map colors");
                                }
                            }
                        }

                        // After the first int GETFIELD named colorIndex or field_76290_q,
                        // chooseModernColorIndex receives the index just read plus the array in
                        // slot 24 and returns the index used from then on. The owner class is not
                        // checked.
                        if (!expandedColorIndexPatched && node instanceof FieldInsnNode) {
                            FieldInsnNode field = (FieldInsnNode) node;

                            if (field.getOpcode() == Opcodes.GETFIELD &&
                                    ("colorIndex".equals(field.name) || "field_76290_q".equals(field.name)) &&
                                    "I".equals(field.desc)) {

                                InsnList replacement = new InsnList();
                                replacement.add(new VarInsnNode(Opcodes.ALOAD, 24));
                                replacement.add(new MethodInsnNode(
                                        Opcodes.INVOKESTATIC,
                                        "com/example/itemframeplus/core/MapColorHooks",
                                        "chooseModernColorIndex",
                                        "(I[I)I"
                                ));

                                method.instructions.insert(node, replacement);
                                expandedColorIndexPatched = true;
                                System.out.println("[ItemFramePlus] Added unified 1.8 map color selection");
                            }
                        }

                        // A BIPUSH 10 qualifies only if an IASTORE follows within 12 nodes and a
                        // GETSTATIC of Block.stone precedes within 12 nodes. It then becomes
                        // getNoSkyStoneWeight(), which pushes one int exactly as BIPUSH did.
                        if (!netherWeightPatched && node instanceof IntInsnNode) {
                            IntInsnNode weight = (IntInsnNode) node;

                            if (weight.getOpcode() == Opcodes.BIPUSH && weight.operand == 10) {
                                AbstractInsnNode probe = node.getNext();
                                int checked = 0;
                                boolean nearStone = false;

                                while (probe != null && checked < 12) {
                                    if (probe.getOpcode() == Opcodes.IASTORE) {
                                        AbstractInsnNode previous = node.getPrevious();
                                        int previousChecked = 0;

                                        while (previous != null && previousChecked < 12) {
                                            if (previous instanceof FieldInsnNode) {
                                                FieldInsnNode field = (FieldInsnNode) previous;

                                                if (field.getOpcode() == Opcodes.GETSTATIC &&
                                                        "net/minecraft/block/Block".equals(field.owner) &&
                                                        ("stone".equals(field.name) || "field_71981_t".equals(field.name))) {
                                                    nearStone = true;
                                                    break;
                                                }
                                            }

                                            previous = previous.getPrevious();
                                            previousChecked++;
                                        }

                                        if (nearStone) {
                                            method.instructions.set(
                                                    node,
                                                    new MethodInsnNode(
                                                            Opcodes.INVOKESTATIC,
                                                            "com/example/itemframeplus/core/MapUpdateHooks",
                                                            "getNoSkyStoneWeight",
                                                            "()I"
                                                    )
                                            );
                                            netherWeightPatched = true;
                                            System.out.println("[ItemFramePlus] Added toggleable newer Nether map weighting");
                                        }

                                        // The search stops at the first IASTORE whether or not
                                        // stone was found, so each BIPUSH 10 is judged by its
                                        // nearest following store, and the walk goes on to later
                                        // BIPUSH 10 nodes.
                                        break;
                                    }

                                    probe = probe.getNext();
                                    checked++;
                                }
                            }
                        }

                        // The first MapData.setColumnDirty(int, int, int) call becomes static
                        // setColumnDirtyAndContinue; the MapData receiver already on the stack
                        // becomes its first argument, so no other instruction changes.
                        if (!continuedUpdateTriggerPatched && node instanceof MethodInsnNode) {
                            MethodInsnNode call = (MethodInsnNode) node;

                            if ("net/minecraft/world/storage/MapData".equals(call.owner) &&
                                    ("setColumnDirty".equals(call.name) || "func_76194_a".equals(call.name)) &&
                                    "(III)V".equals(call.desc)) {

                                call.setOpcode(Opcodes.INVOKESTATIC);
                                call.owner = "com/example/itemframeplus/core/MapUpdateHooks";
                                call.name = "setColumnDirtyAndContinue";
                                call.desc = "(Lnet/minecraft/world/storage/MapData;III)V";
                                continuedUpdateTriggerPatched = true;
                                System.out.println("[ItemFramePlus] Added toggleable map continuation trigger");
                            }
                        }

                        node = next;
                    }
                }

                // This loop runs over every method of the class, not only updateMapData. At the
                // first ILOAD of blockIdVariable directly followed by DUP2,
                // getVoidMapBlockId(value, local 33) is inserted between them, so the value
                // duplicated and used afterwards is the hook's result. The metadata hook's own
                // load of that slot is followed by its call, not DUP2, so that hook keeps the
                // unaltered value.
                for (AbstractInsnNode node = method.instructions.getFirst(); node != null; ) {
                    AbstractInsnNode next = node.getNext();

                    if (!voidColorPatched && node instanceof VarInsnNode) {
                        VarInsnNode blockId = (VarInsnNode) node;

                        if (blockId.getOpcode() == Opcodes.ILOAD && blockId.var == blockIdVariable) {
                            AbstractInsnNode duplicate = nextReal(node);

                            if (duplicate != null && duplicate.getOpcode() == Opcodes.DUP2) {
                                InsnList replacement = new InsnList();
                                replacement.add(new VarInsnNode(Opcodes.ILOAD, 33));
                                replacement.add(new MethodInsnNode(
                                        Opcodes.INVOKESTATIC,
                                        "com/example/itemframeplus/core/MapUpdateHooks",
                                        "getVoidMapBlockId",
                                        "(II)I"
                                ));
                                method.instructions.insert(node, replacement);
                                voidColorPatched = true;
                                System.out.println("[ItemFramePlus] Added toggleable void map color");
                            }
                        }
                    }

                    node = next;
                }

                // In onCreated, recalculateScaledCenter(local 4, local 5) goes after the first
                // zCenter store; per the descriptor both slots must hold MapData objects, and the
                // hook runs once that store has completed.
                if ("onCreated".equals(method.name) || "func_77622_d".equals(method.name)) {
                    for (AbstractInsnNode node = method.instructions.getFirst(); node != null; node = node.getNext()) {
                        if (!scaledCenterPatched && node instanceof FieldInsnNode) {
                            FieldInsnNode field = (FieldInsnNode) node;

                            if (field.getOpcode() == Opcodes.PUTFIELD &&
                                    "net/minecraft/world/storage/MapData".equals(field.owner) &&
                                    ("zCenter".equals(field.name) || "field_76199_b".equals(field.name)) &&
                                    "I".equals(field.desc)) {

                                InsnList replacement = new InsnList();
                                replacement.add(new VarInsnNode(Opcodes.ALOAD, 4));
                                replacement.add(new VarInsnNode(Opcodes.ALOAD, 5));
                                replacement.add(new MethodInsnNode(
                                        Opcodes.INVOKESTATIC,
                                        "com/example/itemframeplus/core/MapUpdateHooks",
                                        "recalculateScaledCenter",
                                        "(Lnet/minecraft/world/storage/MapData;Lnet/minecraft/world/storage/MapData;)V"
                                ));

                                method.instructions.insert(node, replacement);
                                scaledCenterPatched = true;
                                System.out.println("[ItemFramePlus] Added toggleable scaled-map center recalculation");
                            }
                        }
                    }
                }
            }

            // Exactly two replacements count as success; zero or one prints how many were made.
            if (noSkyPatchCount != 2) {
                System.out.println("[ItemFramePlus] WARNING: only " +
                        noSkyPatchCount +
                        " of 2 End map hasNoSky checks were patched");
            } else {
                System.out.println("[ItemFramePlus] Patched both End map hasNoSky checks");
            }

            if (!continuedUpdatePatched) {
                System.out.println("[ItemFramePlus] WARNING: map continuation condition was NOT patched");
            }

            if (!continuedUpdateTriggerPatched) {
                System.out.println("[ItemFramePlus] WARNING: map continuation trigger was NOT patched");
            }

            if (!scaledCenterPatched) {
                System.out.println("[ItemFramePlus] WARNING: scaled-map center was NOT patched");
            }

            if (!initialCenterPatched) {
                System.out.println("[ItemFramePlus] WARNING: initial map center was NOT patched");
            }

            if (!netherWeightPatched) {
                System.out.println("[ItemFramePlus] WARNING: Nether map weighting was NOT patched");
            }

            if (!expandedColorIndexPatched) {
                System.out.println("[ItemFramePlus] WARNING: expanded map color indices were NOT patched");
            }

            if (!stainedClayColorPatched) {
                System.out.println("[ItemFramePlus] WARNING: stained-clay metadata colors were NOT patched");
            }

            if (!voidColorPatched) {
                System.out.println("[ItemFramePlus] WARNING: void map color was NOT patched");
            }

            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            classNode.accept(cw);
            return cw.toByteArray();
        } catch (Throwable t) {
            System.err.println("[ItemFramePlus] ERROR while patching ItemMap");
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Redirects map-data networking: updateVisiblePlayers gets a decorations hook at its first
     * RETURN, and the bodies of getUpdatePacketData and updateMPMapData become single calls into
     * MapPacketHooks that receive this and every argument. Each method is tested against all three
     * patterns without a break, so every matching method is edited.
     */
    private byte[] patchMapData(byte[] basicClass) {
        System.out.println("[ItemFramePlus] Patching MapData packet behavior");

        try {
            ClassNode classNode = new ClassNode();
            ClassReader classReader = new ClassReader(basicClass);
            classReader.accept(classNode, 0);

            boolean patchedOutgoing = false;
            boolean patchedIncoming = false;
            boolean patchedDecorations = false;

            for (MethodNode method : classNode.methods) {
                if (("updateVisiblePlayers".equals(method.name) || "func_76191_a".equals(method.name)) &&
                        "(Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/item/ItemStack;)V".equals(method.desc)) {
                    for (AbstractInsnNode node = method.instructions.getFirst(); node != null; node = node.getNext()) {
                        // Only the first RETURN gets the call; paths that leave through a later
                        // RETURN or by throwing do not run it.
                        if (node.getOpcode() == Opcodes.RETURN) {
                            InsnList insertion = new InsnList();
                            insertion.add(new VarInsnNode(Opcodes.ALOAD, 0));
                            insertion.add(new VarInsnNode(Opcodes.ALOAD, 1));
                            insertion.add(new VarInsnNode(Opcodes.ALOAD, 2));
                            insertion.add(new MethodInsnNode(
                                    Opcodes.INVOKESTATIC,
                                    "com/example/itemframeplus/core/MapDecorationHooks",
                                    "updateCustomDecorations",
                                    "(Lnet/minecraft/world/storage/MapData;Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/item/ItemStack;)V"
                            ));
                            method.instructions.insertBefore(node, insertion);
                            patchedDecorations = true;
                            System.out.println("[ItemFramePlus] Added toggleable custom map decorations");
                            break;
                        }
                    }
                }

                if (("getUpdatePacketData".equals(method.name) || "func_76193_a".equals(method.name)) &&
                        "(Lnet/minecraft/item/ItemStack;Lnet/minecraft/world/World;Lnet/minecraft/entity/player/EntityPlayer;)[B".equals(method.desc)) {
                    // The whole body is replaced, so the returned packet bytes come only from
                    // MapPacketHooks.getUpdatePacketData(this, stack, world, player).
                    method.instructions.clear();
                    method.tryCatchBlocks.clear();
                    // The local-variable entries point at labels no longer in the instruction
                    // list, so they are dropped before writing; the null check covers a method
                    // read without that table.
                    if (method.localVariables != null) method.localVariables.clear();
                    method.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    method.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    method.instructions.add(new VarInsnNode(Opcodes.ALOAD, 2));
                    method.instructions.add(new VarInsnNode(Opcodes.ALOAD, 3));
                    method.instructions.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            "com/example/itemframeplus/core/MapPacketHooks",
                            "getUpdatePacketData",
                            "(Lnet/minecraft/world/storage/MapData;Lnet/minecraft/item/ItemStack;"
                                    + "Lnet/minecraft/world/World;Lnet/minecraft/entity/player/EntityPlayer;)[B"
                    ));
                    method.instructions.add(new InsnNode(Opcodes.ARETURN));
                    patchedOutgoing = true;
                    System.out.println("[ItemFramePlus] Added toggleable rectangular map packet sending");
                }

                // Same replacement on the receiving side: every byte array arriving here goes to
                // applyPacket(this, bytes) and none of the earlier decoding runs, so the format
                // must match what getUpdatePacketData in MapPacketHooks produces.
                if (("updateMPMapData".equals(method.name) || "func_76192_a".equals(method.name)) &&
                        "([B)V".equals(method.desc)) {
                    method.instructions.clear();
                    method.tryCatchBlocks.clear();
                    if (method.localVariables != null) method.localVariables.clear();
                    method.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    method.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    method.instructions.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            "com/example/itemframeplus/core/MapPacketHooks",
                            "applyPacket",
                            "(Lnet/minecraft/world/storage/MapData;[B)V"
                    ));
                    method.instructions.add(new InsnNode(Opcodes.RETURN));
                    patchedIncoming = true;
                    System.out.println("[ItemFramePlus] Added rectangular map packet receiving");
                }
            }

            if (!patchedOutgoing) {
                System.out.println("[ItemFramePlus] WARNING: MapData outgoing packet method was NOT patched");
            }
            if (!patchedIncoming) {
                System.out.println("[ItemFramePlus] WARNING: MapData incoming packet method was NOT patched");
            }
            if (!patchedDecorations) {
                System.out.println("[ItemFramePlus] WARNING: custom map decorations were NOT patched");
            }

            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            classNode.accept(cw);
            return cw.toByteArray();
        } catch (Throwable t) {
            System.err.println("[ItemFramePlus] ERROR while patching MapData");
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * In the workbench's shift-click handler, prepareShiftClickedCraft(stack, world, player) is
     * called just before the first mergeItemStack call. Its arguments are local 5, which must hold
     * an ItemStack, this container's World field, and local 1, the player parameter.
     */
    private byte[] patchContainerWorkbench(byte[] basicClass) {
        System.out.println("[ItemFramePlus] Patching map shift-click crafting");
        try {
            ClassNode classNode = new ClassNode();
            ClassReader classReader = new ClassReader(basicClass);
            classReader.accept(classNode, 0);

            boolean patched = false;
            for (MethodNode method : classNode.methods) {
                if (!("transferStackInSlot".equals(method.name) || "func_82846_b".equals(method.name))
                        || !"(Lnet/minecraft/entity/player/EntityPlayer;I)Lnet/minecraft/item/ItemStack;".equals(method.desc)) {
                    continue;
                }

                // The naming form here comes from the matched method's own name, and it only
                // selects the World field name.
                boolean srg = "func_82846_b".equals(method.name);
                for (AbstractInsnNode node = method.instructions.getFirst(); node != null; node = node.getNext()) {
                    if (!(node instanceof MethodInsnNode)) continue;
                    MethodInsnNode call = (MethodInsnNode) node;
                    if (("mergeItemStack".equals(call.name) || "func_75135_a".equals(call.name))
                            && "(Lnet/minecraft/item/ItemStack;IIZ)Z".equals(call.desc)) {

                        InsnList insert = new InsnList();
                        insert.add(new VarInsnNode(Opcodes.ALOAD, 5));
                        insert.add(new VarInsnNode(Opcodes.ALOAD, 0));
                        insert.add(new FieldInsnNode(
                                Opcodes.GETFIELD,
                                "net/minecraft/inventory/ContainerWorkbench",
                                srg ? "field_75161_g" : "worldObj",
                                "Lnet/minecraft/world/World;"
                        ));
                        insert.add(new VarInsnNode(Opcodes.ALOAD, 1));
                        insert.add(new MethodInsnNode(
                                Opcodes.INVOKESTATIC,
                                "com/example/itemframeplus/core/CraftingHooks",
                                "prepareShiftClickedCraft",
                                "(Lnet/minecraft/item/ItemStack;Lnet/minecraft/world/World;Lnet/minecraft/entity/player/EntityPlayer;)V"
                        ));
                        // The hook goes in after mergeItemStack's arguments are already pushed; it
                        // consumes only its own three values and returns nothing, so the merge
                        // call sees the same stack.
                        method.instructions.insertBefore(call, insert);
                        patched = true;
                        System.out.println("[ItemFramePlus] Fixed shift-click map scaling");
                        break;
                    }
                }
                // Stops at the first method that received the edit; a method with a matching name
                // but no mergeItemStack call lets the search go on.
                if (patched) break;
            }

            if (!patched) {
                System.out.println("[ItemFramePlus] WARNING: shift-click crafting fix was NOT patched");
            }

            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            classNode.accept(writer);
            return writer.toByteArray();
        } catch (Throwable t) {
            System.err.println("[ItemFramePlus] ERROR while patching ContainerWorkbench");
            t.printStackTrace();
            return basicClass;
        }
    }

}
