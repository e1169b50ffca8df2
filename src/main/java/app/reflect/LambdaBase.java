/*
 * Base for serializable function objects whose toString names the first interface the concrete
 * class implements.
 */
package app.reflect;

import java.io.Serializable;

public abstract class LambdaBase implements Serializable {
    public LambdaBase(int arity) {
    }

    @Override
    public final String toString() {
        RenderHelper.instance.getClass();
        String rendered = getClass().getGenericInterfaces()[0].toString();
        // drop the "kotlin.jvm.functions." prefix
        if (rendered.startsWith("kotlin.jvm.functions.")) {
            // Example: kotlin.jvm.functions.Function1<A, B> becomes Function1<A, B>; 21 is the
            // prefix's length.
            rendered = rendered.substring(21);
        }
        Logger2.checkExpressionValue("renderLambdaToString(...)", rendered);
        return rendered;
    }


}
