package metabase.api_routes;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.LockingTransaction;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

public class core__init {
    public static AFn const__2;
    public static Var const__0;
    public static AFn const__1;

    // Rethrows any throwable without it having to be declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Must run before load(), which dereferences these constants.
     */
    public static void __init0() {
        const__0 = (Var)RT.var("clojure.core", "in-ns");
        const__1 = (AFn)Symbol.intern((String)null, "metabase.api-routes.core");
        const__2 = (AFn)Symbol.intern((String)null, "clojure.core");
    }

    public static void load() {
        try {
            ((IFn)const__0.getRawRoot()).invoke(const__1);
            ((IFn)new core$loading__6814__auto____142115()).invoke();
            // The registration transaction runs only when the namespace is not clojure.core
            // itself.
            if (!((Symbol)const__1).equals(const__2)) {
                LockingTransaction.runInTransaction(new core$fn__142117());
            }
            ((IFn)new core$fn__142119()).invoke();
        }
        catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, checked or not, so class initialization
            // fails with it.
            throw core__init.rethrow(throwable);
        }
    }

    static {
        core__init.__init0();
        // The class loader of this init class is pushed so namespace code loaded during load()
        // resolves through it; the finally below pops that binding even if load() throws.
        clojure.lang.Compiler.pushNSandLoader(RT.classForName("metabase.api_routes.core__init").getClassLoader());
        try {
            core__init.load();
        }
        finally {
            Var.popThreadBindings();
        }
    }
}
