/*
 * Singleton subclass whose create() supplies the handler returned by
 * WnsUrlStreamHandler.getInstance.
 */
package ralraro.http;

final class WnsUrlStreamHandlerFactory extends com.tencent.base.util.Singleton 
{

    protected WnsUrlStreamHandler createHandler()
    {
        return new WnsUrlStreamHandler();
    }

    @Override
    protected Object create()
    {
        return createHandler();
    }

}
