/*
 * Reply envelope with only the default constructor; when unJson fills a new instance, an absent
 * key leaves Code 0 or Data null.
 */
package VelviRix.TCPNet.Message;

/**
 * One reply: Code 200 on success, and the command's result in Data.
 */
public class NetworkResponse extends BaseStruct {
    public int Code;
    public byte[] Data;
}
