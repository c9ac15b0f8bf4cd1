package agi.foundation.infrastructure;

import agi.foundation.IServiceProvider;

/**
 * The base class of extensions that add services to an owning object.
 */
public abstract class ObjectExtension extends DefinitionalObject implements IServiceProvider {
    /**
     * Creates a detached extension.
     */
    protected ObjectExtension() {}

    /**
     * Copy constructor; the copy is detached (its owner attaches it).
     *
     * @param existingInstance The extension to copy.
     * @param context The context that maps originals to their copies.
     */
    protected ObjectExtension(ObjectExtension existingInstance, CopyContext context) {
        super(existingInstance, context);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        return other instanceof ObjectExtension && checkForSameDefinition((ObjectExtension) other);
    }

    /**
     * Checks whether another extension defines the same thing as this one.
     *
     * @param other The extension to compare with.
     * @return True when {@code other} has the same definition.
     */
    protected abstract boolean checkForSameDefinition(ObjectExtension other);

    /**
     * Gets the object this extension is attached to, or null while detached.
     */
    public final IServiceProvider getOwner() {
        return m_owner;
    }

    /**
     * Attaches this extension to an object, or detaches it with null.
     *
     * @param owner The owning object, or null.
     */
    public final void setOwner(IServiceProvider owner) {
        throwIfFrozen();
        m_owner = owner;
    }

    /**
     * Gets this extension when it implements the service type, else null.
     *
     * @param serviceType The type of the service.
     * @return This extension, or null.
     */
    @Override
    public Object getService(Class<?> serviceType) {
        return serviceType.isInstance(this) ? this : null;
    }

    private IServiceProvider m_owner;
}
