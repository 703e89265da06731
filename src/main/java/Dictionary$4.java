// !!! БОЛЬШЕ НЕ ИСПОЛЬЗУЕТСЯ !!!

public final class Dictionary$4
{
}
