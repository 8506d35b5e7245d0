/*
 * Tests whether files and directories can be written, and deletes files, falling back from
 * java.io.File to the Storage Access Framework for paths on secondary external storage. Storage
 * roots come from the app's external files directories other than the primary one, and a path
 * under one of them counts as on the SD card. getDocumentFile maps such a path onto the document
 * tree whose URI AppController stores, creating any missing segments on the way.
 * isWritableDirectory ties these together by probing with a throwaway file and deleting it
 * afterwards.
 */
package com.zenlavex.mp4player.filemanager;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.zenlavex.mp4player.AppController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class FileUtil {
    public static boolean enabled = true;

    /**
     * Test if this is a writable file by opening it for appending.
     *
     * @param f The file to check
     * @return The write state
     */
    public static final boolean isWritable(File f) {
        boolean result = false;
        try {
            boolean wasPresent = f.exists();
            FileOutputStream out = null;
            try {
                // Append mode creates the file when it is absent and leaves existing content
                // intact. Failure to open means the file is not writable.
                out = new FileOutputStream(f, true);
            } catch (FileNotFoundException fnf) {
                return false;
            } finally {
                if (out != null) try { out.close(); } catch (IOException e) { }
            }
            result = f.canWrite();
            // A file created only by this probe is removed, so the test leaves nothing behind.
            if (!wasPresent) f.delete();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return result;
    }


    /**
     * Test if this directory is writable by creating a dummy file in it. If the plain file
     * API fails, the test is repeated through the document tree.
     *
     * @param context Context to resolve against
     * @param f The directory to check
     * @return true if the directory is writable
     */
    public static final boolean isWritableDirectory( File f, Context context)
    {
        // A null or missing path, or one that is not a directory, is not writable.
        if ( f == null ) return false;
        if ( f.exists() && f.isDirectory() )
        {
            int i = 0;
            File dummy;
            // Appends a rising number until the name is unused, so the probe never touches an
            // existing file.
            do
            {
                i++;
                String name = "AugendiagnoseDummyFile" + i;
                dummy = new File( f, name );
            } while ( dummy.exists() );

            if (isWritable(dummy))
            {
                return true;
            }
            else
            {
                // getDocumentFile creates the missing file through the document tree, so
                // dummy.exists() checks that the creation really reached the disk.
                DocumentFile df = getDocumentFile( dummy, context );
                if ( df == null ) return false;
                boolean result = df.canWrite() && dummy.exists();

                // Only the document-tree branch cleans up here, because on the plain path
                // isWritable already removed its probe.
                deleteWithFallback( dummy, context );
                return result;
            }
        }

        return false;
    }
    private static boolean deleteWithFallback(File file, Context context)
    {
        // Tries the plain API first, on a whole tree when given a directory. A success from either
        // call returns at once.
        boolean result = deleteRecursively( file, context );

        if ( file.delete() )
        {
            result = true;
        }

        if ( result )
        {
            return true;
        }

        // The document tree is consulted only on Lollipop and later, and only for paths under a
        // secondary root. KitKat instead uses the content URI that ContentUriResolver gives for
        // the path. Success is judged by the file no longer existing.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isOnSdCard( file, context ) )
        {
            DocumentFile df = getDocumentFile( file, context );
            return df.delete();
        }
        else if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT )
        {
            ContentResolver contentResolver = context.getContentResolver();
            try
            {
                Uri uri = ContentUriResolver.getContentUri( file.getAbsolutePath(), context );
                contentResolver.delete( uri, null, null );
                return !file.exists();
            }
            catch ( Exception e )
            {
                Log.e( "FileUtil", "Error when deleting file " + file.getAbsolutePath(), e );
                return false;
            }
        }

        return !file.exists();
    }

    private static boolean deleteRecursively( File dir, Context context)
    {
        if ( dir == null )
        {
            return false;
        }

        if ( dir.isDirectory() )
        {
            // Children are deleted before their directory, since a non-empty directory cannot be
            // removed. The children's results are ignored, and only the directory's own delete
            // decides the return.
            for ( File child : dir.listFiles() )
            {
                deleteRecursively( child, context );
            }

            return dir.delete();
        }
        else
        {
            return dir.delete();
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private   static String[] getExternalRoots( Context context)
    {
        List<String> roots = new ArrayList<>();


        for ( File f : ContextCompat.getExternalFilesDirs( context, "external" ) )
        {
            if ( f == null )
            {
                continue;
            }
            // Skips the primary storage entry so that only secondary volumes are kept.
            if ( f.equals( context.getExternalFilesDir( "external" ) ) )
            {
                continue;
            }

            // The root is the part before /Android/data: for
            // /storage/ABCD-1234/Android/data/pkg/files/external it is /storage/ABCD-1234.
            int index = f.getAbsolutePath().lastIndexOf( "/Android/data" );
            if ( index < 0 )
            {
                Log.w( "FileUtil", "Unexpected external file dir: " + f.getAbsolutePath() );
            }
            else
            {
                String root = f.getAbsolutePath().substring( 0, index );
                try
                {
                    root = new File( root ).getCanonicalPath();
                }
                catch ( IOException ex )
                {
                    // nothing we can do, so we just try our best to use the path anyway
                }
                roots.add( root );
            }
        }

        // When no secondary volume is found, a fixed default path is returned so the list is never
        // empty.
        if ( roots.isEmpty() )
        {
            roots.add( "/storage/sdcard1" );
        }
        return roots.toArray( new String[0] );
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private  static String findStorageRoot( File f,Context context)
    {
        String[] storageRoots = getExternalRoots(context);

        try
        {
            for ( int i = 0; i < storageRoots.length; ++i )
            {
                String root = storageRoots[i];
                // Compares the canonical path by plain prefix, so the first root the path starts
                // with wins. An IOException means the file counts as not being on any root.
                String path = f.getCanonicalPath();
                if ( path.startsWith( root ) )
                {
                    return root;
                }
            }
        }
        catch ( IOException e )
        {
            return null;
        }

        return null;
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isOnSdCard( File f,Context context)
    {
        return findStorageRoot( f,context ) != null;
    }
    private static DocumentFile getDocumentFile( File f,Context context)
    {
        String base = findStorageRoot( f, context );
        if ( base == null )
        {
            return null;
        }
        // split the document path, first path is root, rest are sub
        String content = null;
        boolean rootFile = false;
        try
        {
            // content is the path relative to the root: /storage/ABCD-1234/Movies/a.mp4 under
            // /storage/ABCD-1234 gives Movies/a.mp4.
            String canonicalPath = f.getCanonicalPath();
            if ( !base.equals( canonicalPath ) )
            {
                content = canonicalPath.substring( base.length() + 1 );
            }
            else
            {
                rootFile = true;
            }
        }
        catch ( IOException e )
        {
            return null;
        }
        catch ( Exception e )
        {
            // Any other failure treats the file as the root itself.
            rootFile = true;
        }

        //retrieve the uri from storage
        String saveUri = AppController.getDocumentsUri();
        Uri treeUri = saveUri != null ? Uri.parse(saveUri) : null;

        if ( treeUri == null )
        {
            return null;
        }

        // start with root of SD card and then parse through document tree.
        DocumentFile document = null;
        // Below Lollipop no tree document is built, and document stays null.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            String documentId = DocumentsContract.getTreeDocumentId( treeUri );
            Uri treeDocumentUri = DocumentsContract.buildDocumentUriUsingTree( treeUri, documentId );
            document = DocumentFile.fromTreeUri( context, treeDocumentUri );
        }

        if ( rootFile )
        {
            return document;
        }

        // Walks one segment at a time, matching each segment against the children's names. When
        // nothing matches, a directory is created for intermediate segments and an "image" file
        // for the last.
        String[] parts = content.split( "\\/" );
        // For parts {Movies, a.mp4}, step one moves into Movies or creates it, and step two
        // returns the a.mp4 child or the newly created file. Each step lists the current children,
        // so the walk costs one listing per segment.
        for ( int i = 0; i < parts.length; ++i )
        {
            DocumentFile nextDocument = null;
            DocumentFile[] children;
            int childCount = (children = document.listFiles()).length;

            for ( int j = 0; j < childCount; ++j )
            {
                DocumentFile currentDocument = children[j];
                if ( parts[i].equals( currentDocument.getName() ) )
                {
                    nextDocument = currentDocument;
                    break;
                }
            }

            if ( nextDocument == null )
            {
                if ( i < parts.length - 1 )
                {
                    nextDocument = document.createDirectory( parts[i] );
                }
                else
                {
                    nextDocument = document.createFile( "image", parts[i] );
                }
            }
            document = nextDocument;
        }

        return document;
    }

}
