package androidx.databinding;

/**
 * The mapper DataBindingUtil creates by this exact name. Normally written by the data-binding
 * compiler; here it only hands over to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.tallevo.rho.DataBinderMapperImpl());
    }
}
