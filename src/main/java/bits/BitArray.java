package bits;

import java.util.Arrays;

/**
 * 位数据存储
 */
public final class BitArray implements Cloneable
{
    private int[] words;
    private int size;

    public BitArray()
    {
        size = 0;
        words = new int[1];
    }

    private void ensureCapacity(int i)
    {
        if(i > words.length * 32)
        {
            int ai[] = new int[(i + 31) / 32];
            System.arraycopy(words, 0, ai, 0, words.length);
            words = ai;
        }
    }

    public final void add(boolean b)
    {
        ensureCapacity(size + 1);
        if(b)
            words[size / 32] |= 1 << (size & 31);
        size++;
    }

    public final void addAll(BitArray bitArray)
    {
        int i = bitArray.size;
        ensureCapacity(size + i);
        for(int j = 0; j < i; j++)
            add(bitArray.get(j));
    }

    public final void addBits(int i, int j)
    {
        if(j < 0 || j > 32)
            throw new IllegalArgumentException("Num bits must be between 0 and 32");
        ensureCapacity(size + j);
        for(; j > 0; j--)
        {
            boolean b = (i >> j - 1 & 1) == 1;
            add(b);
        }

    }

    public final Object clone()
    {
        return new BitArray((int[])words.clone(), size);
    }

    public final boolean get(int i)
    {
        return (words[i / 32] & (1 << (i & 31))) != 0;
    }

    public final boolean equals(Object obj)
    {
        if(!(obj instanceof BitArray))
            return false;
        BitArray other = (BitArray)obj;
        return size == other.size && Arrays.equals(words, other.words);
    }

    public final int getSize()
    {
        return size;
    }

    public final int getByteSize()
    {
        return (size + 7) / 8;
    }

    public final void xor(BitArray other)
    {
        if(size != other.size)
            throw new IllegalArgumentException("Sizes don't match");
        for(int i = 0; i < words.length; i++)
            words[i] ^= other.words[i];

    }

    public final int hashCode()
    {
        return 31 * size + Arrays.hashCode(words);
    }

    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder(size);
        for(int i = 0; i < size; i++)
        {
            if((i & 7) == 0)
                stringbuilder.append(' ');
            stringbuilder.append(get(i) ? 'X' : '.');
        }

        return stringbuilder.toString();
    }

    BitArray(int[] ai, int i)
    {
        words = ai;
        size = i;
    }
}
