package androidx.databinding;

/**
 * The merged mapper that {@link DataBindingUtil} creates, which an Android build generates. It hands
 * on to the app module's mapper, which in turn collects the library mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new jp.co.prineza.myschedule.model.DataBinderMapperImpl());
  }
}
