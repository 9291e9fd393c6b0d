/*
 * Loads the metabase.api-routes.core namespace when this class initializes: the static block
 * resolves the in-ns var and two symbols, pushes namespace and loader bindings, runs load, then
 * pops the bindings.
 */
package metabase.api_routes;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.LockingTransaction;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

public class core__init {
    public static AFn clojureCoreSym;
    public static Var inNsVar;
    public static AFn apiRoutesCoreNs;

    // Rethrows any throwable without it having to be declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The unchecked cast lets any checked throwable escape; declaring a RuntimeException
        // return lets callers write throw.
        throw (T) throwable;
    }

    /**
     * Must run before load, which reads all three fields.
     */
    public static void __init0() {
        inNsVar = (Var)RT.var("clojure.core", "in-ns");
        apiRoutesCoreNs = (AFn)Symbol.intern((String)null, "metabase.api-routes.core");
        clojureCoreSym = (AFn)Symbol.intern((String)null, "clojure.core");
    }

    public static void load() {
        try {
            ((IFn)inNsVar.getRawRoot()).invoke(apiRoutesCoreNs);
            new core$loading__6814__auto____142115().invoke();
            // Always true here, since the two interned symbols have different names.
            if (!((Symbol)apiRoutesCoreNs).equals(clojureCoreSym)) {
                LockingTransaction.runInTransaction(new core$fn__142117());
            }
            new core$fn__142119().invoke();
        }
        catch (Throwable throwable) {
            throw core__init.rethrow(throwable);
        }
    }

    static {
        core__init.__init0();
        // The finally block pops these bindings even if load throws.
        clojure.lang.Compiler.pushNSandLoader(RT.classForName("metabase.api_routes.core__init").getClassLoader());
        try {
            core__init.load();
        }
        finally {
            Var.popThreadBindings();
        }
    }
}
