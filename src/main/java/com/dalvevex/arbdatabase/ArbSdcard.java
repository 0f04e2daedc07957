/*
 * Gives the app read and write access to a removable SD card by two routes: the plain java.io File
 * API when the card's root directory is writable, and otherwise the Storage Access Framework
 * through a DocumentFile tree whose URI string the caller passes in. Most public methods take the
 * context, that URI string and the card root, check directorySDCard.canWrite() first, and fall
 * back to the document route only when the URI string is non-empty. When neither route applies
 * they return false, null or an empty string. Document paths are resolved by openPathDocumentFile:
 * it strips the card root from a path, lets setPermissionUrl reopen the tree root and take its
 * permissions, then walks the tree one folder at a time. Failures are caught inside each method
 * and logged through ArbGlobal.addError with a code from the constants below, so callers see only
 * the return value.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import com.dalvevex.arbsqlserver.ArbSQLGlobal;
import com.dalvevex.arbstandard.ArbGlobal;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

// работа с SD картой

public class ArbSdcard
{
//-------------------------------------------------------------------------------------------------
  private final static String Error001 = "SD001"; // ошибка создания каталога
  /**
   * Codes passed with the caught exception to ArbGlobal.addError so a logged failure points to the
   * method that raised it; some codes are shared, e.g. SD013 by the document delete, list and
   * existence helpers, and some methods pass the literal string instead of the constant.
   */
  private final static String Error002 = "SD002"; // ошибка создания каталога через document
  private final static String Error004 = "SD004"; // ошибка получения каталога внешней памяти
  private final static String Error005 = "SD005"; // ошибка получения системного каталога
  private final static String Error006 = "SD006"; // ошибка проверки на возможность записи
  private final static String Error007 = "SD007"; // ошибка копирования файла стандартными средствами
  private final static String Error008 = "SD008"; // ошибка копирования файла через document
  private final static String Error009 = "SD009"; // ошибка получения имени файла
  private final static String Error010 = "SD010"; // ошибка получения расширения
  private final static String Error011 = "SD011"; // ошибка получения SD карты
  private final static String Error012 = "SD012"; // ошибка удаления каталога
  private final static String Error013 = "SD013"; // ошибка работы с document file
  private final static String Error014 = "SD014"; // ошибка удаления файла / получения списка файлов
  private final static String Error015 = "SD015"; // ошибка чтения/записи файла из SD карты документа
  private final static String Error016 = "SD016";
  private final static String Error017 = "SD017"; // ошибка переименования file Document
  private final static String Error018 = "SD018"; // ошибка переименования file / проверки каталога
  private final static String Error019 = "SD019"; // ошибка поиска Document file
//-------------------------------------------------------------------------------------------------
  public static File getDirectorySystem(Context context)
  {
    // Returns the app's private files directory; any exception is logged under SD005 and yields
    // null.
    try
    { return context.getFilesDir(); }
    catch (Exception e)
    { ArbGlobal.addError(Error005, e); }
    return null;
  }
//-------------------------------------------------------------------------------------------------
  public static File getDirectoryExternal()
  {
    try
    {
      // The primary external storage root is returned only when it is an existing directory, so a
      // missing or non-directory path yields null.
      File directorySDCard = Environment.getExternalStorageDirectory();
      if (directorySDCard.isDirectory())
	return directorySDCard;
    }
    catch (Exception e)
    { ArbGlobal.addError(Error004, e); }
    return null;
  }
//-------------------------------------------------------------------------------------------------
  public static File getDirectorySDCard(Context context)
  {
    try
    {
      // Both reference paths are read up front; if either lookup returned null the call throws
      // here, the exception is caught below and the method returns null.
      String filesDirPath = getDirectorySystem(context).getPath();      // путь, где системный каталог
      String sdcardPath   = getDirectoryExternal().getPath(); // путь к внешнему каталогу
      
      // The card is found by scanning the children of /storage. The first entry that differs from
      // the primary external root, is a readable directory with at least one child, and is none of
      // the excluded paths is taken as the card. The order comes from File.listFiles, which is not
      // sorted, so with two candidate volumes either may be returned.
      File storage = new File("/storage/");
      File[] listFiles = storage.listFiles();
      if (listFiles != null)
      {
	for (File file : listFiles)                               // каталоги в storage
        {
	  // Comparison ignores case, and getDirectoryExternal is called again on each pass of the
	  // loop.
	  if (!file.getAbsolutePath().equalsIgnoreCase(getDirectoryExternal().getAbsolutePath()))
	  {
	    if (file.isDirectory() && file.canRead())             // это обычный каталог, в котором можно читать
	    {
	      File[] files = file.listFiles();                    // файлы(каталоги) из file
              String path = file.getPath().toLowerCase();
	      // An empty directory is skipped, and so is one that can't be listed, since files is then
	      // null.
	      if ((files != null) && (files.length > 0))          // просмотрим, если есть файлы - это СД карта
              {
	        // Paths are compared lower-cased, so for example /storage/Emulated is excluded just
	        // like /storage/emulated.
	        if ((!path.equals(filesDirPath.toLowerCase())) && // исключим наш системный каталог
		    (!path.equals(sdcardPath.toLowerCase())) &&   // исключим каталог внешний
	            (!path.equals("/storage/sdcard0")) &&         // исключим карту(иногда идут лишние)
	            (!path.equals("/storage/emulated")))          // исключим карту(иногда идут лишние)
                    return file;
              }
	    }
          }
        }
      }
    }
    catch (Exception e)
    { ArbGlobal.addError(Error011, e); }
    return null;
  }
//-------------------------------------------------------------------------------------------------
  public static boolean canWrite(Context context, String urlSDCard, File directorySDCard)
  {
    if (directorySDCard == null)
      return false;
    // A writable root answers true at once. Otherwise any non-empty URI string counts as write
    // access without the tree being opened, so the answer is true whenever the document route is
    // configured.
    try
    {
      // можно писать в каталог
      if (directorySDCard.canWrite())
        return true;
      // задан url документа
      if (!urlSDCard.equals(""))
        return true;
    }
    catch (Exception e)
    { ArbGlobal.addError(Error006, e); }
    return false;
  }
//-------------------------------------------------------------------------------------------------
  public static boolean createDir(Context context, String urlSDcard, File directorySDCard, String directory)
  {
    if (directorySDCard == null)
    	return false;
    
    try
    {
      // create directory sd card
      int indexEndPath = directory.indexOf(File.separator);     // позиция конца группы
      String pathBase = "";     // накапливая path, составляем..
      while (indexEndPath >= 0)     // идем по группам
      {
        // A separator at index 0 is left over from the previous cut, or is a leading or doubled
        // separator; it is removed before the next search.
        if (indexEndPath == 0)      // удаляем 1-й символ и продолжаем
        {
          directory = directory.substring(1);
          indexEndPath = directory.indexOf(File.separator);     // позиция конца 1-й группы
        }
        else                  // начинаем работать с группами
        {
          // pathBase always starts with a separator. new File(directorySDCard, pathBase) resolves
          // it under the card root, and openPathDocumentFile strips it.
          pathBase += File.separator + directory.substring(0, indexEndPath); // накапливаем pathBase
          directory = directory.substring(indexEndPath);          // убираем pathBase
          indexEndPath = directory.indexOf(File.separator);       // позиция конца группы
          // The per-level create results are ignored; success is judged only by the final
          // existence check.
          if (directorySDCard.canWrite())                         // через стандартные средства
            createDirDirSystem(directorySDCard, pathBase);
          else
            if (!urlSDcard.equals(""))                              // через document
              createDirDirDocument(context, urlSDcard, directorySDCard, pathBase);
        }
      }
      // With a trailing separator, e.g. "a/b/", directory ends up empty and pathBase "/a/b" is the
      // last level, which is why the check below picks pathBase in that case.
      if (!directory.equals(""))            // оставшаяся группа - конечный path
      {
        directory = pathBase + File.separator + directory; // дополним pathBase
        if (directorySDCard.canWrite())                 // через стандартные средства
          createDirDirSystem(directorySDCard, directory);
        else
          if (!urlSDcard.equals(""))                    // через document
            createDirDirDocument(context, urlSDcard, directorySDCard, directory);
      }
      return isExistsDir(context, urlSDcard, directorySDCard, directory.equals("") ? pathBase : directory);
    }
    catch (Exception e)
    {
    	ArbGlobal.addError("SD001", e);
    }
    return false;
  }
//-------------------------------------------------------------------------------------------------
  private static boolean createDirDirSystem(File directorySDCard, String path)
  {
    // mkdirs also creates any missing parents, so a deep path succeeds even if a level above was
    // not made first; an existing directory returns true without touching the disk.
    File directory = new File(directorySDCard, path);
    if (directory.isDirectory() == false)
    {
      ArbGlobal.addMes("create: " + path);
      return directory.mkdirs();
    }
    return true;
  }
//-------------------------------------------------------------------------------------------------
  private static boolean createDirDirDocument(Context context, String urlSDcard, File directorySDCard, String path)
  {
    try
    {
      // With isSelectFile false the lookup stops at the parent folder of path, and the last
      // segment is then looked up and created inside that folder.
      DocumentFile documentFileParent = openPathDocumentFile(context, urlSDcard, directorySDCard, path, false);
      if (documentFileParent == null)
        return false;

      String directory = getName(path);
      // findFile matches by display name, so an existing entry of that name counts as done even if
      // it is a file.
      DocumentFile directoryDocument = documentFileParent.findFile(directory);
      if (directoryDocument != null) //exists
        return true;

      addMes("create: " + path + "___" + directory);
      // The new folder's handle isn't kept; createDir confirms the outcome through isExistsDir.
      documentFileParent.createDirectory(directory);
    }
    catch (Exception e)
    {
      ArbGlobal.addError("SD002", e);
    }
    return false;
  }
//-------------------------------------------------------------------------------------------------
  public static boolean copyFile(Context context, String urlSDcard, File directorySDCard, File fileFrom, File fileTo, boolean isDelete)
  {
    // On the plain route an existing target is refused unless isDelete is set; with isDelete the
    // target is deleted before the byte copy starts.
    if (directorySDCard.canWrite())  // через стандартные средства
    {
      if (!isDelete && fileTo.exists())     // не удалять
        return false;
      if (fileTo.exists())                  // удаляем если есть
        fileTo.delete();
      return copyFileSystem(fileFrom, fileTo);
    }
    else
      if (!urlSDcard.equals(""))            // через document
        return copyDocumentFile(context, urlSDcard, directorySDCard, fileFrom, fileTo, isDelete);
    return false;
  }
//-------------------------------------------------------------------------------------------------
  private static boolean copyFileSystem(File fileFrom, File fileTo)
  {
    try
    {
      FileInputStream fromFileInputStream = new FileInputStream(fileFrom);	// откуда в виде потока
      try
      {
        FileOutputStream toFileOutputStream = new FileOutputStream(fileTo);	// куда в виде потока
        try
        {
          // Copies in 4096-byte chunks until read returns -1. The finally blocks close the output
          // before the input, and each stream is closed even when a read or write throws.
          byte[] buffer = new byte[4096];
          int bytesRead;
          while ((bytesRead = fromFileInputStream.read(buffer)) >= 0)
            toFileOutputStream.write(buffer, 0, bytesRead);
        }
        finally
        { toFileOutputStream.close(); }
      }
      finally
      { fromFileInputStream.close(); }
      // Success is judged by the target's existence after the streams close, not by the number of
      // bytes copied.
      return fileTo.exists();
    }
    catch (Exception e)
    { ArbGlobal.addError(Error007, e); }
    return false;
  }
//-------------------------------------------------------------------------------------------------
  private static boolean copyDocumentFile(Context context, String urlSDcard, File directorySDCard, File fileFrom, File fileTo, boolean isDelete)
  {
    try
    {
        addMes("---------------copyDocumentFile");
      // The source is read with a plain stream, since it sits on a path the app can read directly;
      // saveBitmap passes a file from the private files directory.
      FileInputStream fromFileInputStream = new FileInputStream(fileFrom);	// откуда в виде потока
      try
      {
        if (!fileTo.exists())
          addMes("copyDocumentFile: not Found");

        String fileName = getName(fileTo.getPath());
        addMes("copyDocumentFile: " + fileName);
        // isSelectFile false yields the folder that should hold fileTo; an absolute path works
        // because openPathDocumentFile removes the card root prefix.
        DocumentFile fileToDocumentFile = openPathDocumentFile(context, urlSDcard, directorySDCard, fileTo.getPath(), false);
        if (fileToDocumentFile == null)
          return false;
        // если надо удалить
        if (isDelete)
          deleteFile(context, urlSDcard, directorySDCard, fileTo.getPath().replace(directorySDCard.getPath(), ""));
        // проверка, если файл уже есть
        DocumentFile fileToDocumentFile2 = fileToDocumentFile.findFile(getName(fileTo.getPath()));
        // If a file of that name is still found, the copy is skipped and true is returned, so
        // without isDelete an existing target is kept unchanged.
        if (fileToDocumentFile2 != null)
          return true;

        // The document is created with a wildcard MIME type under the bare file name, and its
        // content URI is opened for writing through the content resolver.
        DocumentFile documentCopyFile = fileToDocumentFile.createFile("*/*", fileName);
        OutputStream toFileOutputStream = context.getContentResolver().openOutputStream(documentCopyFile.getUri());	// куда в виде потока

        try
        {
          byte[] buffer = new byte[4096];
          int bytesRead;
          while ((bytesRead = fromFileInputStream.read(buffer)) >= 0)
            toFileOutputStream.write(buffer, 0, bytesRead);
        }
        finally
        { toFileOutputStream.close(); }
      }
      finally
      { fromFileInputStream.close(); }
      // The result is fileTo's existence as seen by the File API, not a check on the document
      // write.
      return fileTo.exists();
    }
    catch (Exception e)
    { ArbGlobal.addError(Error008, e); }
    return false;
  }
//-------------------------------------------------------------------------------------------------
  // удаляем каталог sdcard
  public static boolean deleteDir(Context context, String urlSDcard, File directorySDCard, String directory)
  {
    // Same routing as copyFile: a recursive File delete when the root is writable, a document
    // delete when a tree URI is set.
    if (directorySDCard.canWrite())  // через стандартные средства
      return deleteDirSystem(directorySDCard, directory);
    else
      if (!urlSDcard.equals(""))   // через document
        return deleteDirDocumentFile(context, urlSDcard, directorySDCard, directory);
    return false;
  }
//-------------------------------------------------------------------------------------------------
  private static boolean deleteDirSystem(File directorySDCard, String path)
  {
    try
    {
      File file = new File(directorySDCard, path);
      File[] listFiles = file.listFiles();
      if (listFiles != null)
      {
        // Children are removed depth first. Files are deleted, subdirectories recurse with the
        // path extended by one name, and the directory itself is deleted last, once it is empty.
        for (int it=0; it<listFiles.length; it++)
        {
          if (listFiles[it].isDirectory())
            deleteDirSystem(directorySDCard, path + File.separator + listFiles[it].getName());
          else
            listFiles[it].delete();
        }
      }
      file.delete();
      // Returns true even if single delete calls failed; only an exception gives false.
      return true;
    }
    catch (Exception e)
    { ArbGlobal.addError(Error012, e); }
    return false;
  }
//-------------------------------------------------------------------------------------------------
  private static boolean deleteDirDocumentFile(Context context, String urlSDcard, File directorySDCard, String filePath)
  {
    try
    {
      addMes("deleteDirDocumentFile:" + filePath);
      // isSelectFile true resolves the path to the item itself, so this helper removes files as
      // well as folders, which is how deleteFile uses it; a missing item gives false.
      DocumentFile documentFileParent = openPathDocumentFile(context, urlSDcard, directorySDCard, filePath, true);
      if (documentFileParent == null)
        return false;
      documentFileParent.delete();
      return true;
    }
    catch (Exception e)
    { ArbGlobal.addError(Error013, e); }
    return false;
  }
//-------------------------------------------------------------------------------------------------
  public static File[] listFiles(Context context, String urlSDcard, File directorySDCard, String path)
  {
      // все файлы и каталоги из директории
    try
    {
      // The plain listing is tried first even when the root isn't writable, since a readable
      // directory can still be listed through the File API.
      File file = new File(directorySDCard, path);
      File[] listFiles = file.listFiles();
      if (listFiles != null)
        return listFiles;
    }
    catch (Exception e)
    { ArbGlobal.addError(Error014, e); }
    
    // If the plain listing failed on a writable root there is no second route and null is
    // returned; the document route is used only on a non-writable root with a URI.
    if (directorySDCard.canWrite()) // через стандартные средства
      return null;
    else
      if (!urlSDcard.equals(""))  // через document
        return listFilesDocument(context, urlSDcard, directorySDCard, path);
    return null;
  }
//-------------------------------------------------------------------------------------------------
  private static File[] listFilesDocument(Context context, String urlSDcard, File directorySDCard, String filePath)
  {
    try
    {
      ArbGlobal.addMes("listFilesDocument:" + filePath);
      DocumentFile documentFileParent = openPathDocumentFile(context, urlSDcard, directorySDCard, filePath, true);
      if (documentFileParent == null)
        return null;
      DocumentFile[] documentFiles = documentFileParent.listFiles();

      // Each document child is mapped back to a File under the card root by its name, so callers
      // get the same shape as File.listFiles; these File objects are only built from names and are
      // never opened.
      File[] listFiles = new File[documentFiles.length];
      for (int it=0; it<documentFiles.length; it++)
      {
        listFiles[it] = new File(directorySDCard, filePath + File.separator + documentFiles[it].getName());
        ArbGlobal.addMes("getName:" + listFiles[it].getPath());
      }
      return listFiles;
    }
    catch (Exception e)
    { ArbGlobal.addError(Error013, e); }
    return null;
  }
//-------------------------------------------------------------------------------------------------
  // удаляем файл на sdcard
  public static boolean deleteFile(Context context, String urlSDcard, File directorySDCard, String fileName)
  {
    try
    {
      // On the plain route the name is relative to the card root; on the document route the same
      // string goes to openPathDocumentFile, which also accepts an absolute path under the root.
      if (directorySDCard.canWrite()) // через стандартные средства
        return (new File(directorySDCard, fileName)).delete();
      else
        if (!urlSDcard.equals(""))  // через document
          return deleteDirDocumentFile(context, urlSDcard, directorySDCard, fileName);
    }
    catch (Exception e)
    { ArbGlobal.addError(Error014, e); }
    return false;
  }
//-------------------------------------------------------------------------------------------------
  // проверяем наличие каталога на sdcard
  public static boolean isExistsDir(Context context, String urlSDcard, File directorySDCard, String dir)
  {
    try
    {
      // The document route counts any item found at the path, file or folder, as existing.
      if (directorySDCard.canWrite()) // через стандартные средства
        return (new File(directorySDCard, dir)).isDirectory();
      else
        // проверка при установленном urlSDcard
        if (!urlSDcard.equals(""))  // через document
          return isExistsDocument(context, urlSDcard, directorySDCard, dir);
    }
    catch (Exception e)
    { ArbGlobal.addError(Error018, e); }
    return false;
  }
//-------------------------------------------------------------------------------------------------
  public static boolean renameTo(Context context, String urlSDcard, File directorySDCard, File dirOld, File dirNew)
  {
    try
    {
      // File.renameTo can also move an item to another folder on the plain route, while the
      // document route renames in place.
      if (directorySDCard.canWrite()) // через стандартные средства
        return dirOld.renameTo(dirNew);
      else
        if (!urlSDcard.equals(""))  // через document
          return renameDocumentFile(context, urlSDcard, directorySDCard, dirOld, dirNew);
    }
    catch (Exception e)
    { ArbGlobal.addError(Error018, e); }
    return false;
  }
//-------------------------------------------------------------------------------------------------
  private static boolean isExistsDocument(Context context, String urlSDcard, File directorySDCard, String filePath)
  {
    try
    {
      // Existence means the walk down every folder and the final findFile all found an item.
      return (openPathDocumentFile(context, urlSDcard, directorySDCard, filePath, true) != null);
    }
    catch (Exception e)
    { ArbGlobal.addError(Error013, e); }
    return false;
  }
//-------------------------------------------------------------------------------------------------
  public static boolean renameDocumentFile(Context context, String urlSDcard, File directorySDCard, File dirOld, File dirNew)
  {
    // переименовываем file document при установленном sdcard
    try
    {
      DocumentFile documentFile = openPathDocumentFile(context, urlSDcard, directorySDCard, dirOld.getPath(), true);
      if (documentFile == null)
        return false;
      // Only dirNew's last name is applied, so the item stays in its current parent folder.
      return documentFile.renameTo(dirNew.getName());
    }
    catch (Exception e)
    { ArbGlobal.addError("SD017", e); }
    return false;
  }
//-------------------------------------------------------------------------------------------------
  // делаем доступным каталог для записи
  public static DocumentFile setPermissionUrl(Context context, String urlSDcard, String filePathTo)
  {
    try
    {
      addMes("setPermissionUrl: " + filePathTo);
      // Tree URIs and persistable grants are unavailable below KitKat, so null there means there
      // is no document route.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        return null;

      addMes("documentSDCard: " + urlSDcard);
      String m = "_00";
      Uri treeUri = Uri.parse(urlSDcard);
      m+="_01";
      // The tree root is rebuilt from the URI string on every call, and every document operation
      // comes through here, so the root is always the one named by urlSDcard.
      DocumentFile pickedDir = DocumentFile.fromTreeUri(context, treeUri);
      m+="_01";
      context.grantUriPermission(context.getPackageName(), treeUri, (Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION));
      m+="_02";
      // Taking the persistable grant keeps access across restarts. It throws if the URI was not
      // granted as persistable, and any exception in this method is swallowed without logging, so
      // the caller just sees null.
      context.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      return pickedDir;
    }
    catch (Exception e)
    {
    }
    return null;
  }
//-------------------------------------------------------------------------------------------------
  // получение имени файла
  public static String getName(String filePath)
  {
    try
    {
      String name;
      int idx=-1;
      // The scan starts one before the last character, so a trailing separator is skipped, and
      // stops before index 0, so a leading one is ignored. For example, "/a/b/" finds the
      // separator at index 2 and gives "b", and "/x" finds none and gives "x".
      for (int it=filePath.length()-2; it>0; it--)
        if (filePath.substring(it, it+1).equals(File.separator))
        {
          idx = it;
          break;
        }
      if (idx == -1)
      {
        // Without an inner separator the name is the whole string with every separator removed, so
        // "name.txt" comes back unchanged.
        name = filePath.replace(File.separator, "");
        return name;
      }
      else
      {
        name = filePath.substring(idx+1).replace(File.separator, "");
        return name;
      }
    }
    catch (Exception e)
    { ArbGlobal.addError(Error009, e); }
    return "";
  }
//-------------------------------------------------------------------------------------------------
  // получение расширения файла
  public static String getType(String file)
  {
    try
    {
      String ext;
      int idx=-1;
      // The same backward scan looks for the last dot and skips the first and last characters.
      // "photo.jpg" gives "jpg", while ".hidden" and "file." give "" because a dot at either end
      // is never examined.
      for (int it=file.length()-2; it>0; it--)
        if (file.substring(it, it+1).equals("."))
        {
          idx = it;
          break;
        }
      if (idx == -1)
        ext = "";
      else
        ext = file.substring(idx+1);
      return ext;
    }
    catch (Exception e)
    { ArbGlobal.addError(Error010, e); }
    return "";
  }
//-------------------------------------------------------------------------------------------------
  private static DocumentFile openPathDocumentFile(Context context, String urlSDcard, File directorySDCard, String filePath, boolean isSelectFile)
  {
    // путь filePath берется относительно directorySDCard.getPath
    // и проходится по каталогам document
    // isSelectFile: [true] - возвращаем последний элемент пути
    // isSelectFile: [false] - возвращаем его родительский каталог
    try
    {
      String m;
      String filePathSD = directorySDCard.getPath();
      addMes("openPathDocumentFile00: " + filePath);
      // Any occurrence of the card root is removed, so an absolute path under the root becomes
      // relative while an already relative path passes unchanged. With root "/storage/ABCD" and
      // "/storage/ABCD/photos/img.jpg", m becomes "/photos/img.jpg", then "photos/img.jpg" once
      // the leading separator is cut.
      if (filePath.indexOf(filePathSD)>=0)
        m = filePath.replace(filePathSD, "");
      else
        m = filePath; // путь относительно SD
      addMes("openPathDocumentFile01: " + m);
      if (m.indexOf(File.separator) == 0)
        m = m.substring(1, m.length());
      // The tree root from urlSDcard stands for the card root, so the relative path is walked from
      // it.
      DocumentFile directory = setPermissionUrl(context, urlSDcard, filePath);
      if (directory == null)
        return null;

      // перемещаемся по иерархии
      while ((m.indexOf(File.separator) > 0) && (directory != null))
      {
        // Each pass enters the folder named by the text before the next separator, and a missing
        // folder makes directory null, which ends the walk. In the trace, "photos" is entered and
        // m becomes "img.jpg".
        int indexEndPath = m.indexOf(File.separator);     // позиция конца группы
        directory = directory.findFile(m.substring(0, indexEndPath));
        m = m.substring(indexEndPath+1);                   // оставшаяся часть
      }
      // просматриваем, выборочно
      if (directory == null)
        return null;
      // m now holds the last segment. With isSelectFile true it is looked up in the reached folder
      // ("img.jpg" inside photos); with false the folder itself is returned as the parent. An
      // empty m, as left by a trailing separator, returns the folder in both cases.
      if (isSelectFile && !m.equals(""))
        return directory.findFile(m);

      return directory;
    }
    catch (Exception e)
    { ArbGlobal.addError("SD019", e); }
    return null;
  }
//-------------------------------------------------------------------------------------------------
  // прочитать данные из SD карты
  public static Bitmap loadBitmap(Context context, String urlSDcard, File directorySDCard, String fileName)
  {
    try
    {
      // Decoding always uses the plain file path; the document route only adds an existence check
      // through the tree first.
      if (directorySDCard.canWrite())            // через стандартные средства
      {
        // A missing file gives null before decodeFile is reached.
        File file = new File(directorySDCard, fileName);
        if (file.exists())
          return BitmapFactory.decodeFile(file.getPath());
        else
          return null;
      }
      else
      {
        if (!urlSDcard.equals(""))               // через document
        {
          if (isExistsDocument(context, urlSDcard, directorySDCard, fileName))
          {
            File file = new File(directorySDCard, fileName);
            return BitmapFactory.decodeFile(file.getPath());
          }
          else
            return null;
        }
      }
    }
    catch (Exception e)
    { ArbGlobal.addError(Error015, e); }
    return null;
  }
//-------------------------------------------------------------------------------------------------
  // записать данные на SD карту
  public static String saveBitmap(Context context, String urlSDcard, File directorySDCard, Bitmap bitmap, String fileName)
  {
    // A null or recycled bitmap yields an empty string, the same value returned for every failure.
    if (bitmap == null)
      return "";
    try
    {
      if (bitmap.isRecycled())
        return "";
      if (directorySDCard.canWrite())            // через стандартные средства
      {
        File file = new File(directorySDCard, fileName);
        if (file.exists())
          file.delete();                      // удаляем если есть
        // JPEG at quality 85 is written through a buffer, and closing the buffer in finally also
        // closes the FileOutputStream under it; the card path built from fileName is returned.
        FileOutputStream fos = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        try
        {
          bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
          bos.flush();
        }
        finally
        { bos.close(); }
        return file.getPath();
      }
      else
      {
        // A bitmap can't be compressed straight into a document here, so it is first written to a
        // temporary file in the app's files directory and then copied onto the card through
        // copyFile.
        if (!urlSDcard.equals(""))               // через document
        {
          // удаляем если есть копию
          deleteFile(context, urlSDcard, directorySDCard, fileName);
          // получаем системный каталог
          File directorySystem = getDirectorySystem(context);
          // имя временного файла, удаляем если есть
          String nameTempFile = ArbSQLGlobal.newGuid();
          // The temporary name is a new GUID from ArbSQLGlobal. This delete targets the files
          // directory, so when that directory is writable it takes the plain File branch.
          deleteFile(context, urlSDcard, directorySystem, nameTempFile);
          // копируем файл в системный каталог
          File file = new File(directorySystem, nameTempFile);
          FileOutputStream fos = new FileOutputStream(file);
          BufferedOutputStream bos = new BufferedOutputStream(fos);
          try
          {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
            bos.flush();
          }
          finally
          { bos.close(); }
          // проверка, скопировали
          File fileOk = new File(directorySystem, nameTempFile);
          if (fileOk.exists())
          {
            File fileSave = new File(directorySDCard, fileName);
            // isDelete is false because the old copy was removed by the deleteFile call above; if
            // a file of that name is still found, copyDocumentFile reports success without
            // writing.
            boolean isCopy = copyFile(context, urlSDcard, directorySDCard, fileOk, fileSave, false);
            // удаляем файл в системном каталоге
            fileOk.delete();
            // The temporary file has already been deleted by this point, so it is removed whether
            // the copy succeeded or not.
            if (!isCopy)
              return "";
            // возвращаем путь, куда скопировали
            return fileSave.getPath();
          }
          else
            return "";
        }
      }
    }
    catch (Exception e)
    { ArbGlobal.addError(Error015, e); }
    return "";
  }
//-------------------------------------------------------------------------------------------------
  // отладочные сообщения отключены
  private static void addMes(String mes)
  {
  }
//-------------------------------------------------------------------------------------------------
}
