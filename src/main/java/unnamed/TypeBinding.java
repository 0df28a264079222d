package unnamed;

public final class TypeBinding {

    /** The class type to bind to. */
    public final Class type;

    public final TypeConverter converter;

    /**
     * This constructor always uses the identity converter.
     */
    public TypeBinding(Class type) {
        this.type = type;
        this.converter = IdentityConverter.INSTANCE;
    }
}
