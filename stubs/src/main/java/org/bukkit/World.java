// Stand-in for Paper API 1.20.4's org.bukkit.World (an interface in Paper): keeps the entities spawned in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;

public class World {

    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    /**
     * The location is ignored in this stub, unlike Paper, which spawns the entity there.
     */
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        T entity;
        try {
            entity = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + clazz.getName(), e);
        }
        function.accept(entity);
        entities.add(entity);
        return entity;
    }

    public List<Entity> getEntities() {
        entities.removeIf(entity -> !entity.isValid());
        return new ArrayList<>(entities);
    }
}
