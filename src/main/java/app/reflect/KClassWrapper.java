/*
 * Wraps a plain Java Class as a KClass and compares wrappers by a key derived from
 * FormatUtils.keyOf rather than by the Class itself. On first initialization, its static block
 * pairs 23 builtin function types with their list positions and registers those pairs with
 * ClassRegistry. That registry is therefore filled as soon as this class loads, before any wrapper
 * is used.
 */
package app.reflect;

import app.functions.BuiltinType01;
import app.functions.BuiltinType02;
import app.functions.BuiltinType03;
import app.functions.BuiltinType04;
import app.functions.BuiltinType05;
import app.functions.BuiltinType06;
import app.functions.BuiltinType07;
import app.functions.BuiltinType08;
import app.functions.BuiltinType09;
import app.functions.BuiltinType10;
import app.functions.BuiltinType11;
import app.functions.BuiltinType12;
import app.functions.BuiltinType13;
import app.functions.BuiltinType14;
import app.functions.BuiltinType15;
import app.functions.BuiltinType16;
import app.functions.BuiltinType17;
import app.functions.BuiltinType18;
import app.functions.BuiltinType19;
import app.functions.BuiltinType20;
import app.functions.BuiltinType21;
import app.functions.BuiltinType22;
import app.functions.BuiltinType23;
import app.kclass.KClass;
import app.tuples.ClassIndex;
import app.registry.ClassRegistry;
import app.format.FormatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class KClassWrapper implements KClass, ReflectClassSource {
    public final Class jClass;

    public KClassWrapper(Class jClass) {
        this.jClass = jClass;
    }

    @Override
    public final Class getJClass() {
        return this.jClass;
    }

    @Override
    public final String toString() {
        // Example: for String.class this yields "class java.lang.String (Kotlin reflection is not
        // available)".
        return jClass.toString() + " (Kotlin reflection is not available)";
    }

    @Override
    public final boolean equals(Object other) {

        // Only another KClassWrapper can be equal, and equality follows the keyOf result rather
        // than the identity of jClass. hashCode uses the same key, so the two agree.
        return other instanceof KClassWrapper && FormatUtils.keyOf(this).equals(FormatUtils.keyOf((KClass) other));
    }

    @Override
    public final int hashCode() {
        return FormatUtils.keyOf(this).hashCode();
    }

    static {
        List types;
        // Order matters: each type's position becomes its registered index.
        types = Arrays.asList(new Class[]{
                BuiltinType01.class,
                BuiltinType02.class,
                BuiltinType03.class,
                BuiltinType04.class,
                BuiltinType05.class,
                BuiltinType06.class,
                BuiltinType07.class,
                BuiltinType08.class,
                BuiltinType09.class,
                BuiltinType10.class,
                BuiltinType11.class,
                BuiltinType12.class,
                BuiltinType13.class,
                BuiltinType14.class,
                BuiltinType15.class,
                BuiltinType16.class,
                BuiltinType17.class,
                BuiltinType18.class,
                BuiltinType19.class,
                BuiltinType20.class,
                BuiltinType21.class,
                BuiltinType22.class,
                BuiltinType23.class});

        Logger2.checkExpressionValue("asList(...)", types);
        // Presized to the list length, 23.
        ArrayList items = new ArrayList(types.size());

        // pair each type with its position in the list
        Iterator iterator = types.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            int position = i;
            i++;
            Object item = iterator.next();
            // position turns negative only if the counter wraps past Integer.MAX_VALUE.
            if (position < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            Class jClass = (Class) item;
            Integer index = position;
            // Example: BuiltinType01 pairs with 0 and BuiltinType23 with 22.
            ClassIndex classIndex = new ClassIndex(jClass, index);
            items.add(classIndex);
        }

        // Registration happens once per class load, because a static initializer runs only once.
        ClassRegistry.register(items);
    }

}
